/*
 * Manual launch harness with no assertions. It starts StubServer at port 0 on the
 * stubs/server/data folder, points both hosts at it and builds HomeActivity. It idles the main
 * looper until the app has saved a device status, or 10 s pass. Then it prints every shown,
 * non-empty TextView, the selected story page and whether the status icon animates.
 */
package com.altemex.karrobot;

import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.altemex.karrobot.ui.HomeActivity;
import com.altemex.unikar.karlibrary.util.SharedPreferencesUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import server.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as its host would: the stub server with stubs/server/data, then the manifest's
 * launcher, HomeActivity, pointed at the server; then prints what the screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The relative path resolves against the working directory, so the run must start from the
        // project root.
        String base = "http://127.0.0.1:" + StubServer.start(0, new File("stubs/server/data")).getAddress().getPort() + "/";
        System.setProperty("robot.host", base);
        System.setProperty("device.host", base);

        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        long end = System.currentTimeMillis() + 10000;
        // Unlike TestApp.waitFor, a timeout just ends the wait, and the screen is printed anyway.
        while (SharedPreferencesUtils.getDeviceStatus(home).isEmpty() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        // One more idle runs the work posted by the last reply.
        shadowOf(Looper.getMainLooper()).idle();

        System.out.println("== screen ==");
        print(home.getWindow().getDecorView());
        int page = ((ViewPager) home.findViewById(R.id.vp_story)).getCurrentItem();
        System.out.println("page selected: " + page);
        // An animated drawable on the status icon is reported as playing.
        boolean playing = ((ImageView) home.findViewById(R.id.iv_status)).getDrawable() instanceof AnimationDrawable;
        System.out.println("device status icon: " + (playing ? "playing" : "stopped"));
    }

    private static void print(View view) {
        // isShown also checks the ancestors, so a hidden view's whole subtree is skipped.
        if (!view.isShown()) {
            return;
        }
        // Views are visited depth-first in child order, and TextViews with empty text are skipped.
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText() + (view.isSelected() ? "  [selected]" : ""));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
