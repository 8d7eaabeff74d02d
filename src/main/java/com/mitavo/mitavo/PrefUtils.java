/*
 * Reads and writes single strings in the app's default shared preferences; writes use apply, so
 * they are saved asynchronously but read back at once.
 */
package com.mitavo.mitavo;

import android.content.Context;
import android.preference.PreferenceManager;

public class PrefUtils {
    public static void saveToPrefs(Context context, String key, String value) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString(key, value).apply();
    }

    public static String getFromPrefs(Context context, String key, String defaultValue) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, defaultValue);
    }
}
