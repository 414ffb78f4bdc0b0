/*
 * Turns a clicked notification's extras into launch-intent extras and starts the app's launcher
 * activity. The new-task flag is needed because the context may not be an activity.
 */
package com.altemex.lib.push.utis;

import android.content.Context;
import android.content.Intent;

import java.util.Map;

public class MessageUtils {

    /**
     * A clicked notification opens the app's launch activity with the message's extras.
     */
    public static void parseXmData(Context context, Map<String, String> extras) {
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // A package with no launcher activity has no launch intent, so nothing starts.
        if (intent == null) {
            return;
        }
        if (extras != null) {
            for (Map.Entry<String, String> extra : extras.entrySet()) {
                intent.putExtra(extra.getKey(), extra.getValue());
            }
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
