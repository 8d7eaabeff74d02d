/*
 * Inflates the about screen and fills its single label with a fixed text that includes the number
 * 5, the same version value the home and login requests send.
 */
package com.mitavo.mitavo;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class Fragment_AboutUs extends Fragment {
    TextView text;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.aboutus, container, false);
        text = rootView.findViewById(R.id.txtLabel);
        text.setText("الاصدار 5");
        return rootView;
    }
}
