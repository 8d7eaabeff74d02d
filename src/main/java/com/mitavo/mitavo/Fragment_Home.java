/*
 * Fetches the notification list from the server when the view is created and shows it as a
 * tappable list. onCreateView builds the request parameters and calls invokeWS only when a
 * connection is present. invokeWS shows a progress dialog and sends a GET, and its handler hides
 * the dialog before parsing. Each array item becomes a NewsItem whose text fields are decoded with
 * AESCrypt, and tapping a row opens Fragment_details with that item's fields as arguments. Flags
 * in the response also toggle a navigation menu entry and may bring up an update dialog.
 */
package com.mitavo.mitavo;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import custom_list_view.CustomListAdapter;
import custom_list_view.NewsItem;

import cz.msebera.android.httpclient.Header;

import encryption.AESCrypt;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class Fragment_Home extends Fragment {

    ListView lv1;
    /**
     * Replaced with a fresh list on each non-empty response, so rows from an earlier call are not
     * mixed in.
     */
    ArrayList<NewsItem> results = new ArrayList<NewsItem>();
    NewsItem newsData = new NewsItem();
    private Context mContext;
    private ProgressDialog pDialog;
    /**
     * In this class it is read only for the device id; the dialogs are shown through new ws
     * instances.
     */
    ws class_used;
    String No_Connection;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.content_main, container, false);
        class_used = new ws();
        mContext = view.getContext();
        No_Connection = mContext.getString(R.string.error_connection);
        lv1 = view.findViewById(R.id.custom_list);
        // Without a connection no request is made and the list stays empty; only the error dialog
        // appears.
        if (ws.isInternetConnected(view.getContext())) {
            RequestParams p = new RequestParams();
            p.put("sc", ws.sc);
            p.put("deviceid", class_used.deviceID(view.getContext()));
            p.put("token", FirebaseInstanceId.getInstance().getToken());
            // Sends version 5, the same value the login request sends.
            p.put("version", "5");
            invokeWS(p);
        } else {
            new ws().showDialog(No_Connection, view.getContext());
        }
        return view;
    }

    /**
     * Creates a new dialog on each call and overwrites pDialog, so hideProgress dismisses only the
     * latest one.
     */
    protected void showProgress() {
        pDialog = new ProgressDialog(mContext);
        pDialog.setMessage("الرجاء الانتظار");
        pDialog.setCanceledOnTouchOutside(false);
        pDialog.show();
    }

    protected void hideProgress() {
        if (pDialog != null && pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    public void invokeWS(RequestParams params) {
        // Show Progress Dialog
        showProgress();
        // Make RESTful webservice call using AsyncHttpClient object
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(ws.url(mContext) + "getNotification", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hide Progress Dialog
                hideProgress();
                try {
                    String str_response = new String(responseBody, "UTF-8");
                    // An empty body is reported as a connection error, not shown as an empty list.
                    if (TextUtils.isEmpty(str_response)) {
                        new ws().showDialog(No_Connection, mContext);
                        return;
                    }
                    JSONArray Jarray = new JSONArray(str_response);
                    // An empty array is also reported as a connection error, and the list is left
                    // as it was.
                    if (Jarray.length() > 0) {
                        results = new ArrayList<NewsItem>();
                        int isNewVersion = 0;
                        int isSendPush = 0;
                        // Both flags are overwritten by each accepted item, so the values used
                        // below come from the last one: with two items whose sendpush is 0 and
                        // then 1, the menu entry is shown.
                        for (int i = 0; i < Jarray.length(); i++) {
                            JSONObject obj = Jarray.getJSONObject(i);
                            // A missing key makes a getter throw, which jumps to the catch below
                            // before the adapter is set, so one bad item leaves the whole list
                            // unchanged.
                            if (obj != null && obj.getString("title") != null && obj.getString("desc") != null) {
                                newsData = new NewsItem();
                                newsData.setHeadline(AESCrypt.decode(obj.getString("title")));
                                newsData.set_details(AESCrypt.decode(obj.getString("desc")));
                                newsData.setReporterName(AESCrypt.decode(obj.getString("sender_details")));
                                // Date and hour are joined with no separator: date_time x and
                                // date_hour y give xy.
                                newsData.setdate(obj.getString("date_time") + obj.getString("date_hour"));
                                newsData.set_share_link(obj.getString("share_link"));
                                results.add(newsData);
                                isNewVersion = obj.getInt("new_version_available");
                                isSendPush = obj.getInt("sendpush");
                            }
                        }
                        lv1.setAdapter(new CustomListAdapter(getActivity(), results));
                        lv1.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                            @Override
                            public void onItemClick(AdapterView<?> a, View v, int position, long id) {
                                NewsItem sr = (NewsItem) lv1.getItemAtPosition(position);
                                FragmentManager fragmentManager = getFragmentManager();
                                Fragment newFragment = new Fragment_details();
                                // These five keys are the ones Fragment_details reads in
                                // onCreateView; renaming one on either side leaves that value null
                                // there.
                                Bundle args = new Bundle();
                                args.putString("getheadline", sr.getHeadline());
                                args.putString("getdate", sr.getdate());
                                args.putString("getReporterName", sr.getReporterName());
                                args.putString("get_details", sr.get_details());
                                args.putString("get_share_link", sr.get_share_link());
                                newFragment.setArguments(args);
                                // Popping with a null name and the inclusive flag clears the whole
                                // back stack first, so at most one detail screen sits over the
                                // list at a time.
                                fragmentManager.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                                // add rather than replace keeps this list fragment in the
                                // container under the details, and addToBackStack lets a back
                                // press or the details' popBackStack return to it.
                                fragmentManager.beginTransaction()
                                        .setCustomAnimations(R.animator.card_flip_right_in, R.animator.card_flip_right_out,
                                        R.animator.card_flip_left_in, R.animator.card_flip_left_out)
                                        .add(R.id.flContent, newFragment, null)
                                        .addToBackStack(null)
                                        .commit();
                            }
                        });
                        // The entry is shown only when sendpush was 1; any other value hides it.
                        NavigationView navigationView = getActivity().findViewById(R.id.nav_view);
                        if (navigationView != null) {
                            MenuItem menu = navigationView.getMenu().findItem(R.id.nav_send_push);
                            if (menu != null) {
                                if(isSendPush == 1){
                                    menu.setVisible(true);
                                }else{
                                    menu.setVisible(false);
                                }
                            }
                        }
                        if (isNewVersion == 1)
                            new ws().showDialog_update(mContext);
                    } else
                        new ws().showDialog(No_Connection, mContext);

                } catch (Exception e) {
                    // Parse or decode failures show the exception text prefixed with Error instead
                    // of the connection message.
                    new ws().showDialog("Error " + e.toString(), mContext);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                // Hide Progress Dialog
                hideProgress();
                // A network or HTTP failure hides the progress dialog first and then shows the
                // shared connection message.
                new ws().showDialog(No_Connection, mContext);
            }
        });
    }
}
