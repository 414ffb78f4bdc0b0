/*
 * Shared harness for the Robolectric tests. Its static block runs once per class loader, before
 * any helper is used. It creates a temporary data folder, starts StubServer on it and points the
 * robot.host and device.host properties at that server. Tests then set a call's reply by writing a
 * JSON file into DATA and reset the state with clearReplies. They launch HomeActivity with
 * startHome and drive the paused main looper with idle or waitFor while the background requests
 * complete.
 */
package com.altemex.karrobot;

import android.os.Looper;

import com.altemex.karrobot.ui.HomeActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import server.StubServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the stub server (once) with a data folder of the tests' own, and HomeActivity. */
public final class TestApp {
    /**
     * Folder the stub server answers from, one file per call named after it with .json added, e.g.
     * App.Serverinfo.Appver.json.
     */
    public static final File DATA;

    static {
        try {
            DATA = Files.createTempDirectory("stub-data").toFile();
            // Port 0 is passed and the bound port is read back from the server's address. Both
            // hosts get the same base URL, so every request the app makes reaches this one server.
            String base = "http://127.0.0.1:" + StubServer.start(0, DATA).getAddress().getPort() + "/";
            System.setProperty("robot.host", base);
            System.setProperty("device.host", base);
        } catch (IOException e) {
            // If setup fails here, TestApp is left unusable: any later use of the class throws
            // NoClassDefFoundError.
            throw new ExceptionInInitializerError(e);
        }
    }

    /** Sets the stub server's reply to a call; null removes it (404). */
    public static void reply(String call, String json) throws IOException {
        File file = new File(DATA, call + ".json");
        if (json == null) {
            file.delete();
        } else {
            Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void clearReplies() {
        for (File file : DATA.listFiles()) {
            file.delete();
        }
        // The request log is static and shared, so it is cleared here too; tests that count
        // requests or read the last one rely on starting from empty.
        StubServer.requests.clear();
    }

    public static ActivityController<HomeActivity> startHome() {
        // setup() takes the activity through create, start and resume; the idle that follows runs
        // whatever those steps posted to the main looper.
        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class).setup();
        idle();
        return controller;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds, for at most 10 s. */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked before the timeout, so one that already holds returns at once
        // without idling. The 10 ms sleep gives background threads time to deliver replies between
        // idles.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
            Thread.sleep(10);
        }
    }
}
