/*
 * Robolectric tests of the app's upgrade check and of the ReportService calls, run against the
 * stub server that TestApp starts. A test writes the JSON reply for a service name and triggers
 * the app. It then waits on the main looper until the dialog, toast, token or request count it
 * expects appears, and checks the raw request lines StubServer recorded. versionRules tests
 * Utils.compare alone, without the server.
 */
package com.altemex.karrobot;

import android.app.Application;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.altemex.karrobot.ui.HomeActivity;
import com.dorvolin.upgrade.Utils;
import com.dorvolin.upgrade.http.Robot;
import com.dorvolin.upgrade.report.ReportService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UpgradeReportTest {
    private Application app;

    @Before
    public void setUp() {
        // Replies and the request log are static and outlive a test, so they are reset first;
        // last() and the size checks assume only this test's requests are recorded.
        TestApp.clearReplies();
        app = RuntimeEnvironment.getApplication();
    }

    /**
     * Builds a successful version reply whose msg "faster" becomes the dialog text; the values are
     * pasted in unescaped, so they must not contain quotes.
     */
    private static String appver(String version, String downurl) {
        return "{\"ret\":200,\"data\":{\"version\":\"" + version + "\",\"downurl\":\"" + downurl + "\",\"msg\":\"faster\"}}";
    }

    /**
     * Newest recorded request; it throws if nothing has been recorded yet.
     */
    private static String last() {
        return StubServer.requests.get(StubServer.requests.size() - 1);
    }

    @Test
    public void newerVersionOffersTheDownloadAndInstallsIt() throws Exception {
        // Public storage is pointed at the shadow external storage, so the Downloads folder
        // resolves to a writable directory.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        // A leftover upgrade.apk is planted so the test can check that accepting the offer deletes
        // it before downloading.
        File stale = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "upgrade.apk");
        stale.getParentFile().mkdirs();
        assertTrue(stale.createNewFile());
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(ConnectivityManager.TYPE_WIFI,
                ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Version 1.0.1 is newer than the app's own, as versionRules' last check shows.
        // ShadowDownloadManager only records requests, so the download URL is never fetched.
        TestApp.reply("App.Serverinfo.Appver", appver("1.0.1", "http://127.0.0.1:9/app.apk"));
        HomeActivity home = TestApp.startHome().get();
        TestApp.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("faster", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The dialog cannot be dismissed, so the user has to answer with a button.
        assertFalse(shadowOf(dialog).isCancelable());

        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestApp.idle();
        DownloadManager manager = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        assertFalse(stale.exists());
        // The app keeps the enqueued download's id under downloadUpdateId. The completion
        // broadcast carries that same id, so the app's receiver treats it as its own download and
        // starts the install.
        long id = PreferenceManager.getDefaultSharedPreferences(app).getLong("downloadUpdateId", 0L);
        app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        TestApp.idle();
        Intent install = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The install intent opens the APK through the app's FileProvider authority under its
        // download path, not through a file URI.
        assertEquals("content://com.altemex.karrobot.FileProvider/download/upgrade.apk", install.getData().toString());
    }

    @Test
    public void sameVersionShowsNothingAndEmptyAddressWarns() throws Exception {
        TestApp.reply("App.Serverinfo.Appver", appver("1.0.0", "http://127.0.0.1:9/app.apk"));
        final HomeActivity home = TestApp.startHome().get();
        // The absence of a dialog cannot be waited for. So the test waits for the request to
        // arrive, then allows 300 ms for the reply to be handled before it idles and checks.
        TestApp.waitFor(() -> StubServer.requests.size() > 0);
        Thread.sleep(300);
        TestApp.idle();
        assertNull(ShadowDialog.getLatestDialog());

        // 2.0 is newer, but the empty download address must produce the warning toast and no
        // dialog.
        TestApp.reply("App.Serverinfo.Appver", appver("2.0", ""));
        // Runs the check again directly, without restarting the activity.
        Robot.upgrade(home);
        TestApp.waitFor(() -> "APK下载地址错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(ShadowDialog.getLatestDialog());
    }

    /**
     * The ReportService helpers only start the service; Robolectric does not run it. So the
     * recorded intent is taken and a service is built from it with start id 1. There must be an
     * unconsumed started service, or there is nothing to run.
     */
    private void runService() {
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ReportService.class, service).create().startCommand(0, 1);
    }

    @Test
    public void loginStoresTheTokenOnlyOnSuccess() throws Exception {
        // The stored position is sent with the login, form-encoded, so the comma becomes %2C.
        ReportService.setPosition(app, "30.5,114.3");
        TestApp.reply("App.User.Login", "{\"ret\":500,\"msg\":\"wrong password\"}");
        ReportService.login(app, "13800000000", "pw", "KR1");
        runService();
        TestApp.waitFor(() -> StubServer.requests.size() == 1);
        // As at the same-version check, absence (no token stored) is confirmed by letting the
        // reply land before reading.
        Thread.sleep(300);
        TestApp.idle();
        assertEquals("", ReportService.token(app));
        assertTrue(last().contains("service=App.User.Login") && last().contains("position=30.5%2C114.3"));
        // Login is a POST to the root path, with the fields, password included, in the body.
        assertTrue(last().startsWith("POST / ") && last().contains("password=pw"));

        TestApp.reply("App.User.Login", "{\"ret\":200,\"data\":{\"token\":\"tk9\"}}");
        ReportService.login(app, "13800000000", "pw", "KR1");
        runService();
        TestApp.waitFor(() -> "tk9".equals(ReportService.token(app)));

        // Bind is the third request and carries the token stored by the successful login.
        ReportService.bind(app, "KR1", "home");
        runService();
        TestApp.waitFor(() -> StubServer.requests.size() == 3);
        assertTrue(last().contains("service=App.Device.Bind") && last().contains("token=tk9"));
        // Logout clears the token at once, without a service run.
        ReportService.logout(app);
        assertEquals("", ReportService.token(app));
    }

    @Test
    public void versionRules() {
        // compare(a, b) is true only when b is newer than a. Parts are compared as numbers, so
        // 1.10 beats 1.2. Equal, empty, null or non-numeric input gives false.
        assertTrue(Utils.compare("1.0.0", "1.0.1"));
        assertTrue(Utils.compare("1.2", "1.10"));
        assertTrue(Utils.compare("1.9.9", "2"));
        assertFalse(Utils.compare("2.0", "1.9.9"));
        assertFalse(Utils.compare("1.0", "1.0"));
        assertFalse(Utils.compare("", "1.0"));
        assertFalse(Utils.compare("1.0", null));
        assertFalse(Utils.compare("1.x", "1.2"));
        // The Context overload compares the installed version. Together with the second test,
        // where 1.0.0 shows no dialog, this holds the app at a version below 1.0.1.
        assertTrue(Utils.compare(RuntimeEnvironment.getApplication(), "1.0.1"));
    }
}
