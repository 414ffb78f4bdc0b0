/*
 * Reads and writes strings in the private "upgrade" preferences file. Each call looks the file up
 * through the given Context.
 */
package com.dorvolin.upgrade.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The upgrade library's own preferences.
 */
public class ESPUtils {

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("upgrade", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void setString(Context context, String key, String value) {
        // commit writes synchronously, so a getString that follows sees the new value.
        prefs(context).edit().putString(key, value).commit();
    }
}
