/*
 * Stores raw JSON strings in the shared preferences file through SharedPreferencesHelper.prefs;
 * nothing is parsed here. An unset key reads as the empty string, which
 * JsonParseUtil.json2DeviceUniqueInfoArray or json2DeviceStatusArray turns into null.
 */
package com.altemex.unikar.karlibrary.util;

import android.content.Context;

/**
 * The saved device list and the last device status, both as JSON.
 */
public class SharedPreferencesUtils {

    public static String getUserUdid(Context context) {
        return SharedPreferencesHelper.prefs(context).getString("userUdid", "");
    }

    public static void setUserUdid(Context context, String json) {
        SharedPreferencesHelper.prefs(context).edit().putString("userUdid", json).commit();
    }

    public static String getDeviceStatus(Context context) {
        return SharedPreferencesHelper.prefs(context).getString("deviceStatus", "");
    }

    public static void setDeviceStatus(Context context, String json) {
        SharedPreferencesHelper.prefs(context).edit().putString("deviceStatus", json).commit();
    }
}
