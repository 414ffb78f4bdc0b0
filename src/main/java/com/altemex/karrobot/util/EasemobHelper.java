/*
 * A lazily created singleton whose constructor installs the chat client's contact listener, so
 * that listener exists only once getInstance has first run. An incoming invitation calls whichever
 * InviteCallBack was set last. The inner MyConnectionListener is made per activity and reacts to
 * disconnects by reopening HomeActivity with a logout extra.
 */
package com.altemex.karrobot.util;

import android.app.Activity;
import android.content.Intent;

import com.altemex.karrobot.ui.HomeActivity;
import com.hyphenate.EMConnectionListener;
import com.hyphenate.EMContactListener;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;

/**
 * Joins the chat client to the app: invitations refresh the chat screen, and a lost account
 * signs the user out.
 */
public class EasemobHelper {

    private static EasemobHelper instance;
    private InviteCallBack mInviteCallBack;

    public interface InviteCallBack {
        void refresh();
    }

    private EasemobHelper() {
        EMClient.getInstance().contactManager().setContactListener(new EMContactListener() {
            @Override
            public void onContactInvited(String username, String reason) {
                // With no callback set yet, the invitation triggers no refresh.
                if (mInviteCallBack != null) {
                    mInviteCallBack.refresh();
                }
            }
        });
    }

    /**
     * Synchronized so two threads cannot each build an instance and install two contact listeners.
     */
    public static synchronized EasemobHelper getInstance() {
        if (instance == null) {
            instance = new EasemobHelper();
        }
        return instance;
    }

    /**
     * Only one callback is kept; a later call replaces it, and null stops the refresh.
     */
    public void setmInviteCallBack(InviteCallBack inviteCallBack) {
        mInviteCallBack = inviteCallBack;
    }

    /**
     * Sends HomeActivity the logout intent when the account was removed or signed in on another
     * device.
     */
    public class MyConnectionListener implements EMConnectionListener {
        private final Activity activity;

        public MyConnectionListener(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onConnected() {
        }

        @Override
        public void onDisconnected(int error) {
            // Any other error code is ignored, so only these two lead to sign-out. HomeActivity is
            // started from the activity held by this listener.
            if (error == EMError.USER_REMOVED || error == EMError.USER_LOGIN_ANOTHER_DEVICE) {
                activity.startActivity(new Intent(activity, HomeActivity.class).putExtra("logout", true));
            }
        }
    }
}
