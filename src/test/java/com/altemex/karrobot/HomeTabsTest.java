/*
 * Robolectric tests for HomeActivity's bottom tabs, the double back press to exit, and logout when
 * the account signs in elsewhere. BUTTONS, LABELS and SCREENS are parallel arrays indexed by tab
 * position 0 to 4, so tab i pairs the i-th button, label and fragment class. That same index times
 * the tv_select width is the expected slide offset. The controller is kept in a field so tests can
 * recreate the activity or send it new intents.
 */
package com.altemex.karrobot;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Matrix;
import android.view.KeyEvent;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.altemex.karrobot.ui.HomeActivity;
import com.altemex.karrobot.ui.InteractFragment;
import com.altemex.karrobot.ui.LoginActivity;
import com.altemex.karrobot.ui.MyDeviceFragment;
import com.altemex.karrobot.ui.StoryHomeFragment;
import com.altemex.karrobot.ui.UserCenterFragment;
import com.altemex.karrobot.ui.chat.ConversationListFragment;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;
import com.hyphenate.EMError;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HomeTabsTest {
    private static final int[] BUTTONS = {R.id.btn_story, R.id.btn_group, R.id.btn_device, R.id.btn_interact, R.id.btn_user};
    private static final int[] LABELS = {R.id.tv_story, R.id.tv_group, R.id.tv_device, R.id.tv_interact, R.id.tv_user};
    private static final Class<?>[] SCREENS = {StoryHomeFragment.class, ConversationListFragment.class,
            MyDeviceFragment.class, InteractFragment.class, UserCenterFragment.class};

    private ActivityController<HomeActivity> controller;
    private HomeActivity home;

    @Before
    public void setUp() {
        TestApp.clearReplies();
        controller = TestApp.startHome();
        home = controller.get();
    }

    private Fragment shown() {
        return home.getFragmentManager().findFragmentById(R.id.layout_fragment);
    }

    /**
     * Counts fragments attached to layout_fragment. After every switch it must be 1, so a tab
     * change replaces the screen rather than stacking a new one.
     */
    private int screens() {
        int count = 0;
        for (Fragment fragment : home.getFragmentManager().getFragments()) {
            count += fragment.getId() == R.id.layout_fragment ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eachTabShowsItsScreenAndSelectsOnlyItsLabel() {
        // Each step starts from the tab left by the previous step, and the loop ends back on the
        // story tab.
        for (int tab : new int[]{1, 2, 3, 4, 0}) {
            home.findViewById(BUTTONS[tab]).performClick();
            TestApp.idle();
            assertTrue(SCREENS[tab].isInstance(shown()));
            for (int i = 0; i < LABELS.length; i++) {
                assertEquals(i == tab, home.findViewById(LABELS[i]).isSelected());
                assertEquals(i == tab, home.findViewById(BUTTONS[i]).isSelected());
            }
            // Runs the indicator animation from start time 0 to time 1000 to read its final
            // matrix. For example, tab 3 with a 100 px wide tv_select should end translated by 300
            // px.
            Animation slide = home.findViewById(R.id.tv_select).getAnimation();
            Transformation end = new Transformation();
            slide.setStartTime(0);
            slide.getTransformation(1000, end);
            float[] values = new float[9];
            end.getMatrix().getValues(values);
            assertEquals(home.findViewById(R.id.tv_select).getWidth() * tab, values[Matrix.MTRANS_X], 0.01f);
            assertEquals(1, screens());
        }
        assertTrue(home.findViewById(R.id.tv_select).getWidth() > 0);
        // Checked after the loop, so it covers the last tab switch's pending transition.
        assertEquals(R.anim.push_right_in, shadowOf(home).getPendingTransitionEnterAnimationResourceId());

        home.findViewById(R.id.btn_group).performClick();
        TestApp.idle();
        Fragment group = shown();
        // Clicking the tab that is already shown must keep the same fragment instance.
        home.findViewById(R.id.btn_group).performClick();
        TestApp.idle();
        assertSame(group, shown());

        // a screen restored with the saved state gives way to the story tab
        controller.recreate();
        // recreate replaces the activity, so home is fetched again from the controller before the
        // checks.
        home = controller.get();
        TestApp.idle();
        assertEquals(1, screens());
        assertTrue(shown() instanceof StoryHomeFragment);
        assertTrue(home.findViewById(R.id.tv_story).isSelected());
    }

    @Test
    public void backTwiceWithinASecondFinishes() {
        // Both presses come with no delay between them, so they fall inside one second. The first
        // press only shows the literal toast checked here.
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(home.isFinishing());
    }

    /** Counts the activities that a lost connection asks to log out. */
    private int logoutsOnDisconnect() {
        // Loops until no started intent is left. The result is how many intents this disconnect
        // produced, and the queue is empty for the next call.
        EMClient.getInstance().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        int count = 0;
        while (shadowOf(home).getNextStartedActivity() != null) {
            count++;
        }
        return count;
    }

    @Test
    public void accountSignedInElsewhereLogsOut() {
        ActivityController<HomeActivity> closed = TestApp.startHome();
        int open = logoutsOnDisconnect();
        closed.pause().stop().destroy();
        // Destroying one of the two activities must stop it from reacting, so the next disconnect
        // produces exactly one intent fewer.
        assertEquals(open - 1, logoutsOnDisconnect());
        SharedPreferences prefs = home.getSharedPreferences("karrobot_shared", 0);
        // Seeds a token, a timestamp, a udid list and a conversation so the test can see logout
        // clear each of them.
        prefs.edit().putString("flushToken", "t").putLong("flushToken_timestamp", 5).commit();
        SharedPreferencesUtils.setUserUdid(home, "[{\"udid\":\"KR1\"}]");
        EMClient.getInstance().chatManager().receive(new EMMessage("amy", "hi"));

        EMClient.getInstance().disconnect(EMError.USER_LOGIN_ANOTHER_DEVICE);
        // The logout intent is passed back through newIntent, which triggers the clearing.
        // Afterward the token is empty, the timestamp is 0, userInfo is "{}", the udid list is
        // empty and there are no conversations. LoginActivity must also start with show_user_name
        // true while home finishes.
        Intent logout = shadowOf(home).getNextStartedActivity();
        assertTrue(logout.getBooleanExtra("logout", false));
        controller.newIntent(logout);

        assertEquals("", prefs.getString("flushToken", null));
        assertEquals(0, prefs.getLong("flushToken_timestamp", -1));
        assertEquals("{}", prefs.getString("userInfo", null));
        assertEquals("", SharedPreferencesUtils.getUserUdid(home));
        assertTrue(EMClient.getInstance().chatManager().getAllConversations().isEmpty());
        Intent login = shadowOf(home).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("show_user_name", false));
        assertTrue(home.isFinishing());
    }
}
