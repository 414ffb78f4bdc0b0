/*
 * prefs opens the karrobot_shared file, which SharedPreferencesUtils and UserInfoUtils also use.
 * Each getter returns the empty string when its key was never stored, and each setter commits
 * synchronously.
 */
package com.altemex.unikar.karlibrary.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in account and the current device, in the app's preferences.
 */
public class SharedPreferencesHelper {

    /**
     * Must stay equal to UserInfoUtils.PREFS, since both write the same file.
     */
    static final String PREFS = "karrobot_shared";

    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getUdId(Context context) {
        return prefs(context).getString("udid", "");
    }

    public static void setUdId(Context context, String udid) {
        prefs(context).edit().putString("udid", udid).commit();
    }

    public static String getDeviceAppkey(Context context) {
        return prefs(context).getString("deviceAppkey", "");
    }

    public static void setDeviceAppkey(Context context, String appkey) {
        prefs(context).edit().putString("deviceAppkey", appkey).commit();
    }

    public static String getAccessToken(Context context) {
        // An empty result still goes into HttpUtils request URLs, as an empty accessToken value.
        return prefs(context).getString("accessToken", "");
    }

    public static String getAccountId(Context context) {
        return prefs(context).getString("accountId", "");
    }
}
