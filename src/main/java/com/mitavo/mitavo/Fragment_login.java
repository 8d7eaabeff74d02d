/*
 * Collects a mobile number, an email and a full name, checks them locally, and registers the user
 * with the server. onCreateView pre-fills the email from the first device account whose name looks
 * like an email, and the button handler runs attemptLogin before anything is sent. invokeWS sends
 * the form, device id, push token and version as a GET to insert_user. A reply with success equal
 * to 1 stores the email in preferences and swaps in Fragment_Home, while any other reply shows the
 * server's message.
 */
package com.mitavo.mitavo;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.google.firebase.iid.FirebaseInstanceId;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_login extends Fragment {
    private EditText m_mobile;
    private EditText mEmailView;
    private EditText full_name_view;
    private Context mContext;
    private ProgressDialog pDialog;
    ws class_used;
    /**
     * Holds the first account name matching the email pattern and is sent as fixed_email next to
     * the typed address; it stays null if no account matches.
     */
    String possibleEmail = null;
    String possible_number = null;
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.activity_fragment_login, container, false);
        mContext = rootView.getContext();
        m_mobile = rootView.findViewById(R.id.mobile);
        mEmailView = rootView.findViewById(R.id.email);
        full_name_view = rootView.findViewById(R.id.fullname);
        Pattern emailPattern = Patterns.EMAIL_ADDRESS;
        // The loop stops at the first account whose name matches the email pattern, so later
        // matching accounts are ignored.
        Account[] accounts = AccountManager.get(rootView.getContext()).getAccounts();
        for (Account account : accounts) {
            if (emailPattern.matcher(account.name).matches()) {
                possibleEmail = account.name;
                break;
            }
        }
        // With no match this passes null, which leaves the field empty for the user to fill.
        mEmailView.setText(possibleEmail);
        class_used = new ws();
        final Button mEmailSignInButton = rootView.findViewById(R.id.email_sign_in_button);
        mEmailSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(mEmailSignInButton.getWindowToken(), 0);
                // Nothing is sent unless all three fields pass attemptLogin, and the connection
                // check comes after that.
                if (attemptLogin()) {
                    if (ws.isInternetConnected(v.getContext())) {
                        RequestParams p = new RequestParams();
                        p.put("sc", ws.sc);
                        p.put("fixed_mobile", possible_number);
                        // fixed_email is the address taken from the account and input_email is the
                        // typed one; both are sent even when they are equal.
                        p.put("fixed_email", possibleEmail);
                        p.put("input_mobile", m_mobile.getText().toString().trim());
                        p.put("input_email", mEmailView.getText().toString().trim());
                        p.put("device_type", "android");
                        p.put("device_id", class_used.deviceID(v.getContext()));
                        p.put("token", FirebaseInstanceId.getInstance().getToken());
                        p.put("fullname", full_name_view.getText().toString().trim());
                        p.put("version", "5");
                        invokeWS(p);
                    } else
                        new ws().showDialog(mContext.getString(R.string.error_connection), mContext);
                }
            }
        });
        return rootView;
    }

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
        client.get(ws.url(mContext) + "insert_user", params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                // Hide Progress Dialog
                hideProgress();
                try {
                    String str_response = new String(responseBody, "UTF-8");
                    JSONObject obj;
                    // An empty body, or one that String_to_JsonObject cannot turn into an object,
                    // is reported as a connection error.
                    if (TextUtils.isEmpty(str_response)) {
                        new ws().showDialog(mContext.getString(R.string.error_connection), mContext);
                        return;
                    } else {
                        obj = class_used.String_to_JsonObject(str_response);
                        if (obj == null) {
                            new ws().showDialog(mContext.getString(R.string.error_connection), mContext);
                            return;
                        }
                    }
                    String message = "";
                    String success = null;
                    // If success is read but message is missing, success keeps its value and
                    // message becomes empty, so a success reply without a message still logs in;
                    // if success is missing, the dialog shows an empty message.
                    try {
                        success = obj.getString("success");
                        message = obj.getString("message");
                    } catch (JSONException e) {
                        // a missing field leaves the message empty
                        message = "";
                    }
                    // Only the text 1 counts; getString returns a numeric 1 as the text 1, so it
                    // passes as well, while true or 0 do not.
                    if (success != null && success.equals("1")) {
                        // The trimmed typed email, not the account email, is what gets saved under
                        // U_EMAIL.
                        PrefUtils.saveToPrefs(getActivity(), "U_EMAIL", mEmailView.getText().toString().trim());
                        Fragment_Home fragment = new Fragment_Home();
                        FragmentManager fragmentManager = getFragmentManager();
                        // replace removes this login fragment from the container and nothing is
                        // added to the back stack, so back does not return to the form.
                        fragmentManager.beginTransaction()
                                .replace(R.id.flContent, fragment)
                                .commit();
                    } else {
                        new ws().showDialog(message, mContext);
                    }
                } catch (Exception e) {
                    new ws().showDialog("Error " + e.toString(), mContext);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] errorResponse,
                                  Throwable e) {
                // Hide Progress Dialog
                hideProgress();
                new ws().showDialog(mContext.getString(R.string.error_connection), mContext);
            }
        });
    }

    /**
     * Counts plain space characters only and ignores tabs and other whitespace, so A B C gives 2
     * while words split by tabs give 0.
     */
    static int space_count(String string) {
        int count = 0;
        for (int i = 0; i < string.length(); i++) {
            //loop through the string
            if (string.charAt(i) == ' ') { //check each char if it is space.
                count++; //increment the counter if the char is space.
            }
        }
        return count; // return the result.
    }

    /**
     * Validates all three fields, marks each invalid one, and returns true only when none failed.
     * The checks run in the order mobile, email, full name, and focus goes to the last failing
     * field: if the mobile and the name are both invalid, the name field gets focus.
     */
    private boolean attemptLogin() {
        // Reset errors.
        mEmailView.setError(null);
        m_mobile.setError(null);
        full_name_view.setError(null);
        // Store values at the time of the login attempt.
        String email = mEmailView.getText().toString().trim();
        String mobile = m_mobile.getText().toString().trim();
        String full_name = full_name_view.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        if (!is_mobile_Valid(mobile)) {
            m_mobile.setError(getString(R.string.error_invalid_mobile));
            focusView = m_mobile;
            cancel = true;
        }
        // An empty email gets the required-field error; a non-empty one that fails the pattern
        // gets the invalid-email error.
        if (TextUtils.isEmpty(email)) {
            mEmailView.setError(getString(R.string.error_field_required));
            focusView = mEmailView;
            cancel = true;
        } else if (!isEmailValid(email)) {
            mEmailView.setError(getString(R.string.error_invalid_email));
            focusView = mEmailView;
            cancel = true;
        }
        if (TextUtils.isEmpty(full_name)) {
            full_name_view.setError(getString(R.string.error_invalid_fullname));
            focusView = full_name_view;
            cancel = true;
        } else {
            // At least two spaces are needed, so A B C passes and A B fails. Trimming removes
            // leading and trailing spaces, but two spaces between two words still count, so a name
            // like A, two spaces, B also passes.
            if (space_count(full_name) < 2) {
                full_name_view.setError(getString(R.string.error_invalid_fullname));
                focusView = full_name_view;
                cancel = true;
            }
        }
        if (cancel) {
            // There was an error; don't attempt login and focus the last
            // form field with an error.
            focusView.requestFocus();
        }
        return !cancel;
    }

    /**
     * Matches the whole string against the platform EMAIL_ADDRESS pattern; empty input gives
     * false.
     */
    private boolean isEmailValid(String email) {
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * Needs more than six characters after trimming, so 1234567 passes and 123456 fails; the
     * characters themselves are not checked to be digits.
     */
    private boolean is_mobile_Valid(String mobile) {
        return !TextUtils.isEmpty(mobile) && mobile.length() > 6;
    }
}
