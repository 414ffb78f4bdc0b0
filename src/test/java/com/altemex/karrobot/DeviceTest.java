/*
 * Robolectric tests for device binding and status on the home screen. TestApp.reply gives
 * StubServer a canned JSON reply for a named call. StubServer.requests logs every request text.
 * Replies are handled asynchronously, so the tests wait on that log or on preferences before
 * asserting. The tests cover storing the first bound device, ignoring broken replies and replies
 * that reach a destroyed activity, the status icon and its cached status, the icon tap's gating,
 * and the story sub-tab pager.
 */
package com.altemex.karrobot;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.altemex.karrobot.ui.HomeActivity;
import com.altemex.karrobot.ui.MusicActivity;
import com.altemex.karrobot.ui.SearchActivity;
import com.altemex.karrobot.ui.StoryHomeFragment;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DeviceTest {
    /**
     * Lists two bound devices. Only the first one's udid and appkey are expected as the current
     * device, while the whole array is stored as the user's udid list.
     */
    private static final String DEVICES = "{\"set\":[{\"udid\":\"KR1\",\"dAppkey\":\"k1\"},{\"udid\":\"KR2\",\"dAppkey\":\"k2\"}]}";

    @Before
    public void setUp() {
        TestApp.clearReplies();
    }

    private static void bind() {
        SharedPreferencesHelper.setUdId(RuntimeEnvironment.getApplication(), "KR1");
    }

    /**
     * Builds a status reply for KR1. For example, status(0, 1, 1) gives
     * {"err":0,"list":[{"udid":"KR1","online":1,"playing":1}]}, which the tests expect to start
     * the icon animation. online 2 stops the animation, and err 1 leaves both the icon and the
     * cache unchanged.
     */
    private static String status(int err, int online, int playing) {
        return "{\"err\":" + err + ",\"list\":[{\"udid\":\"KR1\",\"online\":" + online + ",\"playing\":" + playing + "}]}";
    }

    /**
     * Counts logged requests whose text contains the call name anywhere, so one request that names
     * two calls counts for both.
     */
    private static int requestsOf(String call) {
        int n = 0;
        for (String request : StubServer.requests) {
            n += request.contains(call) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void boundDeviceIsFetchedAndStored() throws Exception {
        TestApp.reply("getMyBindDevice", DEVICES);
        final HomeActivity home = TestApp.startHome().get();
        TestApp.waitFor(() -> !SharedPreferencesHelper.getUdId(home).isEmpty());
        assertEquals("KR1", SharedPreferencesHelper.getUdId(home));
        assertEquals("k1", SharedPreferencesHelper.getDeviceAppkey(home));
        assertEquals("[{\"udid\":\"KR1\",\"dAppkey\":\"k1\"},{\"udid\":\"KR2\",\"dAppkey\":\"k2\"}]",
                SharedPreferencesUtils.getUserUdid(home));
    }

    @Test
    public void brokenReplyOrDestroyedActivityStoresNothing() throws Exception {
        TestApp.reply("getMyBindDevice", "{\"set\":");
        final HomeActivity home = TestApp.startHome().get();
        // Waits until both calls have been sent. The sleep and idle then give the broken reply
        // time to be handled before the check that nothing was stored.
        TestApp.waitFor(() -> requestsOf("queryDeviceStatusNew") > 0 && requestsOf("getMyBindDevice") > 0);
        Thread.sleep(200);
        TestApp.idle();
        assertEquals("", SharedPreferencesHelper.getUdId(home));

        TestApp.reply("getMyBindDevice", DEVICES);
        // The second activity is destroyed right after create, so its valid getMyBindDevice reply
        // reaches a destroyed activity and must not write a udid.
        ActivityController<HomeActivity> second = Robolectric.buildActivity(HomeActivity.class).create();
        second.destroy();
        TestApp.waitFor(() -> requestsOf("getMyBindDevice") > 1);
        Thread.sleep(200);
        TestApp.idle();
        assertEquals("", SharedPreferencesHelper.getUdId(home));
    }

    @Test
    public void statusQuerySetsTheIcon() throws Exception {
        bind();
        TestApp.reply("queryDeviceStatusNew", status(0, 1, 1));
        HomeActivity home = TestApp.startHome().get();
        final ImageView icon = (ImageView) home.findViewById(R.id.iv_status);
        TestApp.waitFor(() -> icon.getDrawable() instanceof AnimationDrawable);
        assertTrue(((AnimationDrawable) icon.getDrawable()).isRunning());
        // With no appkey stored, the status request ends with the bound udid paired with an empty
        // dAppkey.
        assertTrue(StubServer.requests.get(StubServer.requests.size() - 1).endsWith("[{\"udid\":\"KR1\",\"dAppkey\":\"\"}]"));

        StoryHomeFragment story = (StoryHomeFragment) home.getFragmentManager().findFragmentById(R.id.layout_fragment);
        TestApp.reply("queryDeviceStatusNew", status(0, 2, 1));
        story.queryDeviceStatus();
        TestApp.waitFor(() -> !(icon.getDrawable() instanceof AnimationDrawable));
        // The status cached after the offline reply is the baseline. The err 1 reply must neither
        // restart the animation nor overwrite this cache.
        String cached = SharedPreferencesUtils.getDeviceStatus(home);

        TestApp.reply("queryDeviceStatusNew", status(1, 1, 1));
        story.queryDeviceStatus();
        // Three status requests in total: the one from starting home plus the two manual queries.
        TestApp.waitFor(() -> requestsOf("queryDeviceStatusNew") == 3);
        Thread.sleep(200);
        TestApp.idle();
        assertFalse(icon.getDrawable() instanceof AnimationDrawable);
        assertEquals(cached, SharedPreferencesUtils.getDeviceStatus(home));
    }

    @Test
    public void statusIconTapNeedsABoundOnlineDevice() {
        HomeActivity home = TestApp.startHome().get();
        home.findViewById(R.id.iv_status).performClick();
        assertEquals("请先绑定设备", ShadowToast.getTextOfLatestToast());

        bind();
        // The tap reads the cached status JSON rather than querying. online 2 gives the offline
        // toast, and online 1 starts MusicActivity. isCP defaults to true in the check, so it
        // passes only if the extra is present and false.
        SharedPreferencesUtils.setDeviceStatus(home, "[{\"udid\":\"KR1\",\"online\":2,\"playing\":1}]");
        home.findViewById(R.id.iv_status).performClick();
        assertEquals(home.getString(R.string.device_off_line), ShadowToast.getTextOfLatestToast());

        SharedPreferencesUtils.setDeviceStatus(home, "[{\"udid\":\"KR1\",\"online\":1,\"playing\":1}]");
        home.findViewById(R.id.iv_status).performClick();
        Intent music = shadowOf(home).getNextStartedActivity();
        assertEquals(MusicActivity.class.getName(), music.getComponent().getClassName());
        assertFalse(music.getBooleanExtra("isCP", true));
    }

    @Test
    public void storySubTabsShowTheirPages() {
        HomeActivity home = TestApp.startHome().get();
        ViewPager pager = (ViewPager) home.findViewById(R.id.vp_story);
        int[] tabs = {R.id.tv_recommend, R.id.tv_collection, R.id.tv_history};
        // Visits pages in the order 2, 1, 0, so each click moves the pager away from its current
        // item. After each click, only the clicked label may be selected.
        for (int page : new int[]{2, 1, 0}) {
            home.findViewById(tabs[page]).performClick();
            TestApp.idle();
            assertEquals(page, pager.getCurrentItem());
            for (int i = 0; i < tabs.length; i++) {
                assertEquals(i == page, home.findViewById(tabs[i]).isSelected());
            }
        }
        // Moving the pager directly, without a click, must also move the label selection.
        pager.setCurrentItem(2);
        assertTrue(home.findViewById(R.id.tv_history).isSelected());

        home.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // a story view built again selects its own tabs
        android.app.Fragment story = home.getFragmentManager().findFragmentById(R.id.layout_fragment);
        // commitNow runs each transaction at once, so the views found afterward belong to the
        // rebuilt fragment view.
        home.getFragmentManager().beginTransaction().detach(story).commitNow();
        home.getFragmentManager().beginTransaction().attach(story).commitNow();
        home.findViewById(R.id.tv_collection).performClick();
        assertTrue(home.findViewById(R.id.tv_collection).isSelected());
    }
}
