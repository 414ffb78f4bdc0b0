// Stand-in for the push SDK's client (the push service is not served here): registering answers
// with a register result broadcast to the app's own receiver, and deliver() sends a message the
// same way.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.io.Serializable;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final long ERROR_INVALID_APP = 70000001L;

    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        long resultCode = 0L;
        if (TextUtils.isEmpty(appId) || TextUtils.isEmpty(appKey)) {
            resultCode = ERROR_INVALID_APP;
            regId = null;
        } else if (regId == null) {
            // The SDK gets the regId from the push service; here it is a random UUID, kept until
            // unregisterPush or an empty id or key.
            regId = UUID.randomUUID().toString();
        }
        deliver(context, PushMessageReceiver.TYPE_COMMAND, new MiPushCommandMessage("register",
                regId == null ? null : Collections.singletonList(regId), resultCode));
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }

    /** Delivers a message of the given PushMessageReceiver type, as the push service would. */
    public static void deliver(Context context, String type, Serializable message) {
        Intent intent = new Intent(PushMessageReceiver.ACTION);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_TYPE, type);
        intent.putExtra(PushMessageReceiver.EXTRA_MESSAGE, message);
        context.sendBroadcast(intent);
    }
}
