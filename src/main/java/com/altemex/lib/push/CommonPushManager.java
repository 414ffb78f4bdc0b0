/*
 * A lazily made singleton that is both the registration entry point and the IMsgCallBack the push
 * client reports to. Registration results only reach the log. Message content goes to the single
 * OnMessageListener field, which each new BaseActivity overwrites. It is called on whatever thread
 * the push client reports from, which is why BaseActivity switches to the UI thread.
 */
package com.altemex.lib.push;

import android.content.Context;
import android.util.Log;

import com.altemex.lib.push.bean.PushParam;
import com.altemex.lib.push.intf.IMsgCallBack;
import com.altemex.lib.push.xiaomi.MiMsgPushClient;

/**
 * Registers the app with the push service and hands the content of each message on to the
 * listener that the screen on top has set.
 */
public class CommonPushManager implements IMsgCallBack {

    private static final String TAG = "CommonPushManager";
    private static CommonPushManager instance;
    private OnMessageListener listener;

    public interface OnMessageListener {
        void onMessage(String content);
    }

    public static synchronized CommonPushManager getInstance() {
        if (instance == null) {
            instance = new CommonPushManager();
        }
        return instance;
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and null stops delivery.
     */
    public void setOnMessageListener(OnMessageListener listener) {
        this.listener = listener;
    }

    /**
     * Registers through MiPush, with the param's key and secret as the app id and key.
     */
    public void initPushClient(Context context, PushParam param) {
        // Passing the application context keeps an activity context out of the push client.
        new MiMsgPushClient().initMiMessagePush(context.getApplicationContext(), this,
                param.getAppKey(), param.getAppSecret());
    }

    @Override
    public void onRegisterSuc(String platform, String regId) {
        Log.d(TAG, platform + " registered: " + regId);
    }

    @Override
    public void onRegisterFail(String platform, long resultCode) {
        Log.e(TAG, platform + " register failed: " + resultCode);
    }

    @Override
    public void onReceiverPusMsg(String platform, String content) {
        // Messages that arrive before any listener is set are dropped.
        if (listener != null) {
            listener.onMessage(content);
        }
    }
}
