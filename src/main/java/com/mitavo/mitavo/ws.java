/*
 * Shared helpers for web-service calls. The static members give the app code sent with each
 * request and the service's base address, which is read from preferences on every call, so a newly
 * saved WS_URL takes effect on the next request without a restart. Instance methods check
 * connectivity, read the device ID, show alert dialogs and parse reply text.
 */
package com.mitavo.mitavo;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import org.json.JSONException;
import org.json.JSONObject;

public class ws {
    // the app's code that the web service asks of each call
    static String sc = "mitavo-5";

    // the web service's address: the WS_URL setting, else the real service's
    static String url(Context context) {
        return PrefUtils.getFromPrefs(context, "WS_URL", "https://app.service.example:8080/ws_kaa/resources/WS/");
    }

    /**
     * getActiveNetworkInfo gives null when no network is active, so both "no network" and "network
     * present but not connected" return false.
     */
    static boolean isInternetConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    String deviceID(Context context) {
        // ANDROID_ID is a per-device value from the system settings; it is read fresh on each call
        // and is not cached.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    void showDialog(String message, Context context) {
        // The context must be able to show a window, such as an Activity; the positive button has
        // no listener, so a tap only dismisses the dialog.
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton("موافق", null)
                .show();
    }

    void showDialog_update(final Context context) {
        new AlertDialog.Builder(context)
                .setMessage("يتوفر اصدار جديد من التطبيق")
                .setPositiveButton("تحديث", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The market: URI names this app's own package, so the store opens on the
                        // app's listing; "later" has no listener and only dismisses the dialog.
                        context.startActivity(new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id=" + context.getPackageName())));
                    }
                })
                .setNegativeButton("لاحقا", null)
                .show();
    }

    /**
     * Malformed text, for example "" or a JSON array, yields null instead of an exception, so
     * callers must check for null before reading fields.
     */
    JSONObject String_to_JsonObject(String text) {
        try {
            return new JSONObject(text);
        } catch (JSONException e) {
            return null;
        }
    }
}
