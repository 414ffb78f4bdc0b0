/*
 * Saves UserInfo as JSON under the userInfo key of the karrobot_shared preferences, the same file
 * that SharedPreferencesHelper reads.
 */
package com.altemex.karrobot.util;

import android.content.Context;

import com.altemex.karrobot.model.UserInfo;

public class UserInfoUtils {

    private static final String PREFS = "karrobot_shared";
    private static final String KEY_USER_INFO = "userInfo";

    /**
     * Stores the user info as JSON in the app's preferences.
     */
    public static void setUserInfo(Context context, UserInfo userInfo) {
        // commit writes synchronously, so the caller waits until the file is written.
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
                .putString(KEY_USER_INFO, JsonParseUtil.object2Json(userInfo)).commit();
    }
}
