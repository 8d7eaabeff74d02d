/*
 * Shows one notification in full from the arguments the fragment was created with, and offers
 * share and close actions. The five string arguments are read first and written into the title,
 * date and sender labels, while the body is rendered as HTML in a WebView. Tapping the close icon
 * or the title pops the back stack to return to the previous screen.
 */
package com.mitavo.mitavo;

import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

public class Fragment_details extends Fragment {
    TextView title_txt, date_txt, sender_txt;
    WebView desc_txt;
    String headline, details, reporterName, date, Shared_link;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        View itemLayoutView = inflater.inflate(R.layout.list_row_layout_details, container, false);
        // getArguments must not be null, so this fragment has to be created with setArguments, as
        // Fragment_Home does; a missing key yields null.
        headline = getArguments().getString("getheadline");
        date = getArguments().getString("getdate");
        reporterName = getArguments().getString("getReporterName");
        details = getArguments().getString("get_details");
        Shared_link = getArguments().getString("get_share_link");

        title_txt = itemLayoutView.findViewById(R.id.title_);
        date_txt = itemLayoutView.findViewById(R.id.titledate_);
        sender_txt = itemLayoutView.findViewById(R.id.sender_);
        desc_txt = itemLayoutView.findViewById(R.id.reporter_);
        WebSettings webSettings = desc_txt.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        title_txt.setText(headline);
        date_txt.setText(date);
        sender_txt.setText(reporterName);
        // The details HTML is wrapped in a right-to-left body with x-large text before rendering,
        // and no base URL is set.
        desc_txt.loadDataWithBaseURL(null, "<body style=\"font-size: x-large;\" dir=\"rtl\">" + details + "</body>", "text/html", "UTF-8", null);
        ImageView close_ = itemLayoutView.findViewById(R.id.imageView_);
        ImageView share_ = itemLayoutView.findViewById(R.id.imageView_share);
        share_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Shares only the link, as plain text, through a chooser so the user picks the
                // target app.
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "القاع");
                sendIntent.putExtra(Intent.EXTRA_TEXT, Shared_link);
                startActivity(Intent.createChooser(sendIntent, "choose one"));
            }
        });
        close_.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // When the screen was opened from Fragment_Home this pops its add transaction,
                // which shows the list again.
                getFragmentManager().popBackStack();
            }
        });
        title_txt.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                getFragmentManager().popBackStack();
            }
        });
        return itemLayoutView;
    }
}
