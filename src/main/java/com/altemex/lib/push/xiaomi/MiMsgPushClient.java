/*
 * Receives MiPush SDK callbacks and relays the ones a caller cares about to a single IMsgCallBack,
 * tagging each with the channel label "Xiaomi". A caller first runs an initMiMessagePush overload,
 * which stores the callback and starts registration. The SDK later reports the outcome through
 * onReceiveRegisterResult and delivers messages through the notification and pass-through methods.
 * The callback sits in a static field shared by all instances, so the receiver objects that get
 * SDK callbacks see what init stored, and unRegisterPush clears it to stop forwarding.
 */
package com.altemex.lib.push.xiaomi;

import android.content.Context;
import android.util.Log;

import com.altemex.lib.push.intf.IMsgCallBack;
import com.altemex.lib.push.utis.MessageUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.List;

/**
 * @Description 小米推送消息收发接收
 */
public class MiMsgPushClient extends PushMessageReceiver {

    private static final String TAG = "MiMsgPushClient";
    /**
     * Nullable, and every forwarding method checks it, so callbacks that arrive before init or
     * after unRegisterPush are only logged.
     */
    private static IMsgCallBack callBack;

    public void initMiMessagePush(Context context, IMsgCallBack callback) {
        callBack = callback;
        MiPushClient.registerPush(context, "YOUR_XIAOMI_APP_ID", "YOUR_XIAOMI_APP_KEY");
    }

    /**
     * Expects at least two values, the app id at index 0 and the app key at index 1; fewer throw
     * ArrayIndexOutOfBoundsException, and extra values are ignored.
     */
    public void initMiMessagePush(Context context, IMsgCallBack callback, String... mAppIdAndKey) {
        callBack = callback;
        MiPushClient.registerPush(context, mAppIdAndKey[0], mAppIdAndKey[1]);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onReceiveRegisterResult message:" + (miPushCommandMessage != null ? miPushCommandMessage.toString() : ""));
        if (miPushCommandMessage == null) {
            return;
        }
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        // The registration id is the first command argument; a missing or empty argument list
        // yields null, which is still passed on when registration succeeds.
        String mRegId = arguments != null && arguments.size() > 0 ? arguments.get(0) : null;
        if ("register".equals(command)) {
            // A result code of 0 counts as success; any other code goes to onRegisterFail
            // unchanged, and commands other than "register" are ignored here.
            if (miPushCommandMessage.getResultCode() == 0L) {
                if (callBack != null) {
                    Log.d(TAG, "onRegisterSuc");
                    callBack.onRegisterSuc("Xiaomi", mRegId);
                }
            } else if (callBack != null) {
                callBack.onRegisterFail("Xiaomi", miPushCommandMessage.getResultCode());
            }
        }
    }

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage miPushCommandMessage) {
        Log.d(TAG, "onCommandResult message:" + (miPushCommandMessage != null ? miPushCommandMessage.toString() : ""));
        String command = miPushCommandMessage.getCommand();
        List<String> arguments = miPushCommandMessage.getCommandArguments();
        String mRegId = arguments != null && arguments.size() > 0 ? arguments.get(0) : null;
        String mAlias = arguments != null && arguments.size() > 1 ? arguments.get(1) : null;
        // Only logs and never calls the callback: a non-zero result code returns early, and on
        // success the first argument (alias, topic or start time) is logged, plus the second (end
        // time) for "accept-time".
        if (!"register".equals(command)) {
            if ("set-alias".equals(command)) {
                if (miPushCommandMessage.getResultCode() != 0L) {
                    return;
                }
                Log.d(TAG, "mAlias:" + mRegId);
            } else if ("unset-alias".equals(command)) {
                if (miPushCommandMessage.getResultCode() != 0L) {
                    return;
                }
                Log.d(TAG, "mAlias:" + mRegId);
            } else if ("subscribe-topic".equals(command)) {
                if (miPushCommandMessage.getResultCode() != 0L) {
                    return;
                }
                Log.d(TAG, "mTopic:" + mRegId);
            } else if ("unsubscibe-topic".equals(command)) {
                if (miPushCommandMessage.getResultCode() != 0L) {
                    return;
                }
                Log.d(TAG, "mTopic:" + mRegId);
            } else if ("accept-time".equals(command) && miPushCommandMessage.getResultCode() == 0L) {
                Log.d(TAG, "mStartTime:" + mRegId + ",mEndTime:" + mAlias);
            }
        } else if (miPushCommandMessage.getResultCode() == 0L) {
            Log.d(TAG, "init Success mRegId:" + mRegId + ",callBack:" + callBack);
        }
    }

    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage miPushMessage) {
        // A shown notification is forwarded the same way as a pass-through message, so the
        // callback receives the content of both kinds.
        if (miPushMessage != null) {
            Log.d(TAG, "onReceivePassThroughMessage message:" + miPushMessage.toString());
            if (callBack != null) {
                callBack.onReceiverPusMsg("Xiaomi", miPushMessage.getContent());
            }
        }
    }

    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage miPushMessage) {
        if(miPushMessage!=null) {
            Log.d(TAG, "onReceivePassThroughMessage message:" + miPushMessage.toString());
            // Clicks are not sent to the callback; the message's extras go to
            // MessageUtils.parseXmData instead.
            MessageUtils.parseXmData(context, miPushMessage.getExtra());
        }
    }

    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage miPushMessage) {
        if(miPushMessage!=null) {
            Log.d(TAG, "onReceivePassThroughMessage message:" + miPushMessage.toString());
            if (callBack != null) {
                callBack.onReceiverPusMsg("Xiaomi", miPushMessage.getContent());
            }
        }
    }

    /**
     * @Description 注册解注册的时候调用即可
     */
    public void unRegisterPush(Context context) {
        MiPushClient.unregisterPush(context);
        // Clearing the static callback after unregistering stops anything further from being
        // forwarded to the old listener.
        callBack = null;
    }
}
