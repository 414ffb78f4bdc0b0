/*
 * Tests the Xiaomi push wrapper and its effect on the home screen. deliver hands MiPushClient a
 * MiPushMessage of a given type, carrying extra ka=7, and then drains pending work. The tests
 * cover register success and failure callbacks, unregister stopping messages, pass-through and
 * arrived pushes redrawing the status icon from the cached status, and a clicked notification
 * opening HomeActivity with its extras.
 */
package com.altemex.karrobot;

import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;

import com.altemex.karrobot.ui.HomeActivity;
import com.altemex.lib.push.intf.IMsgCallBack;
import com.altemex.lib.push.xiaomi.MiMsgPushClient;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    private Application app;

    @Before
    public void setUp() {
        TestApp.clearReplies();
        app = RuntimeEnvironment.getApplication();
    }

    private void deliver(String type, String content) {
        // Every message carries ka=7, so the click test can check that the extra is copied onto
        // the opened intent.
        MiPushClient.deliver(app, type, new MiPushMessage(content, Collections.singletonMap("ka", "7")));
        TestApp.idle();
    }

    @Test
    public void registerReportsSuccessOrFailureAndUnregisterDropsTheCallback() {
        // The callback records short strings. The registration id and result code are reduced to
        // booleans, so the expected list does not depend on their values.
        final List<String> calls = new ArrayList<>();
        IMsgCallBack callBack = new IMsgCallBack() {
            public void onRegisterSuc(String platform, String regId) {
                calls.add("suc " + platform + " " + !regId.isEmpty());
            }

            public void onRegisterFail(String platform, long resultCode) {
                calls.add("fail " + platform + " " + (resultCode != 0));
            }

            public void onReceiverPusMsg(String platform, String content) {
                calls.add("msg " + content);
            }
        };
        MiMsgPushClient client = new MiMsgPushClient();
        // The call with a non-empty key is expected to succeed and the call with an empty key to
        // fail. Then "one" is delivered while registered and "two" after unregistering, so the
        // list must end with "msg one" only.
        client.initMiMessagePush(app, callBack, "id", "key");
        TestApp.idle();
        client.initMiMessagePush(app, callBack, "id", "");
        TestApp.idle();
        deliver(PushMessageReceiver.TYPE_PASS_THROUGH, "one");
        client.unRegisterPush(app);
        deliver(PushMessageReceiver.TYPE_PASS_THROUGH, "two");
        assertEquals(Arrays.asList("suc Xiaomi true", "fail Xiaomi true", "msg one"), calls);
    }

    @Test
    public void pushMessageRefreshesTheStatusIcon() {
        // With a udid bound but no status cached yet, the icon starts without an animation.
        SharedPreferencesHelper.setUdId(app, "KR1");
        HomeActivity home = TestApp.startHome().get();
        ImageView icon = (ImageView) home.findViewById(R.id.iv_status);
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);

        // The push content carries no status of its own. The icon follows whatever cached status
        // exists when the push arrives: online 1 animates it and online 2 stops it. Both the
        // pass-through and the arrived types trigger this refresh.
        SharedPreferencesUtils.setDeviceStatus(app, "[{\"udid\":\"KR1\",\"online\":1,\"playing\":1}]");
        deliver(PushMessageReceiver.TYPE_PASS_THROUGH, "status");
        assertTrue(icon.getDrawable() instanceof AnimationDrawable);

        SharedPreferencesUtils.setDeviceStatus(app, "[{\"udid\":\"KR1\",\"online\":2,\"playing\":1}]");
        deliver(PushMessageReceiver.TYPE_ARRIVED, "status");
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
    }

    @Test
    public void clickedNotificationOpensTheApp() {
        // A clicked notification must start HomeActivity from the application with the message's
        // ka extra copied over.
        deliver(PushMessageReceiver.TYPE_CLICKED, "open");
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(HomeActivity.class.getName(), opened.getComponent().getClassName());
        assertEquals("7", opened.getStringExtra("ka"));
    }
}
