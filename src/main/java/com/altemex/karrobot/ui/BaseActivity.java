/*
 * Base for the app's activities: each onCreate makes the activity the push manager's single
 * message listener. Because of that, the most recently created activity is the one that receives
 * push content, delivered on the UI thread to receivedMsg. Subclasses override receivedMsg to
 * react, and call the transition helpers right after startActivity or finish so the animation
 * applies.
 */
package com.altemex.karrobot.ui;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.altemex.karrobot.R;
import com.altemex.lib.push.CommonPushManager;

public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setPushListener();
    }

    /**
     * Registers with the push manager, so that the content of each push message reaches
     * receivedMsg on the UI thread.
     */
    protected void setPushListener() {
        CommonPushManager.getInstance().setOnMessageListener(new CommonPushManager.OnMessageListener() {
            @Override
            public void onMessage(final String content) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        receivedMsg(content);
                    }
                });
            }
        });
    }

    /**
     * Does nothing by default; a subclass overrides it to handle push content.
     */
    protected void receivedMsg(String content) {
    }

    protected void leftToRight() {
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    protected void rightToLeft() {
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
    }
}
