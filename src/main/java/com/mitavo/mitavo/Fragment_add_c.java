/*
 * Shows a fixed web page inside the fragment, with a progress dialog covering the load. With a
 * connection the WebView cache is cleared, the page is loaded with JavaScript enabled, and the
 * client's onPageFinished hides the dialog; otherwise only the connection error dialog is shown.
 */
package com.mitavo.mitavo;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class Fragment_add_c extends Fragment {
    TextView text;
    WebView webview;
    private Context mContext;
    private ProgressDialog pDialog;
    ws class_used;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_fragment_add_c, container, false);
        class_used = new ws();
        mContext = rootView.getContext();
        // Without a connection the WebView is not loaded and no progress dialog is shown.
        if (ws.isInternetConnected(rootView.getContext())) {
            showProgress();
            webview = rootView.findViewById(R.id.add_c_webview);
            // Passing true also clears disk files, so each view creation fetches a fresh copy of
            // the page.
            webview.clearCache(true);
            webview.loadUrl("http://www.news-site.example/app/company.php");
            WebSettings webSettings = webview.getSettings();
            webSettings.setJavaScriptEnabled(true);
            webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    // The progress dialog is dismissed here and nowhere else in this class;
                    // onReceivedError below only defers to the default handling.
                    hideProgress();
                }

                @Override
                public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                    super.onReceivedError(view, request, error);
                }
            });
        }
        else
            new ws().showDialog(mContext.getString(R.string.error_connection), mContext);
        return rootView;
    }
    /**
     * Each call builds a new dialog that cannot be dismissed by touching outside it.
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
}
