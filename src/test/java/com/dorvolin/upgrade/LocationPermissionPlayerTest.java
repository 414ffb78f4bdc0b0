/*
 * Robolectric tests of three activity helpers: the Baidu location wrapper, the Permission flow and
 * the video Player, each run against a resumed Activity. Baidu asks for location permission in
 * onCreate. After the grant it stores the last known fix as "latitude,longitude" through
 * ReportService. Permission requests its list, calls its listener when granted and finishes the
 * activity on a denial. Player starts a looping MediaPlayer once its SurfaceView reports a size
 * and releases it as the activity goes down.
 */
package com.dorvolin.upgrade;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.media.MediaPlayer;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.dorvolin.upgrade.location.Baidu;
import com.dorvolin.upgrade.player.Player;
import com.dorvolin.upgrade.report.ReportService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LocationPermissionPlayerTest {
    /**
     * JUnit builds a new instance per test, so every test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void baiduStoresThePositionOnceLocationIsAllowed() {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(30.5);
        fix.setLongitude(114.25);
        // The GPS fix set here is what the location client hands to Baidu's listener.
        shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);

        Baidu baidu = Baidu.with();
        baidu.onCreate(activity);
        assertEquals(Baidu.REQUEST_LOCATION, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Before the grant, nothing is stored.
        assertNull(ReportService.position(activity));

        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        baidu.onRequestPermissionsResult(Baidu.REQUEST_LOCATION, new int[]{0, 0, 0});
        // The position is stored as latitude and longitude joined by a comma, each printed as Java
        // formats the double.
        assertEquals("30.5,114.25", ReportService.position(activity));
    }

    @Test
    public void permissionGrantsOrFinishes() {
        final int[] granted = {0};
        Permission permission = Permission.of(activity).listener(() -> granted[0]++);
        permission.request();
        assertEquals(0, granted[0]);
        // All sixteen permissions are asked for in one request.
        assertEquals(16, shadowOf(activity).getLastRequestedPermission().requestedPermissions.length);

        shadowOf(activity).grantPermissions(Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CHANGE_NETWORK_STATE);
        // The names "a" and "b" match nothing that was requested, so the outcome does not come
        // from matching names.
        permission.onRequestPermissionsResult(1, new String[]{"a", "b"}, new int[]{0, 0});
        assertEquals(1, granted[0]);
        assertFalse(activity.isFinishing());

        // already granted: told once, nothing asked again
        Object asked = shadowOf(activity).getLastRequestedPermission();
        permission.request();
        assertEquals(2, granted[0]);
        assertSame(asked, shadowOf(activity).getLastRequestedPermission());

        shadowOf(activity).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        permission.onRequestPermissionsResult(1, new String[]{"a", "b"}, new int[]{0, -1});
        assertEquals(2, granted[0]);
        // One denied code means no listener call, and the activity is finishing.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void playerLoopsTheAssetOnceTheSurfaceIsReady() throws Exception {
        // Every source reports a 1000 ms duration and no preparation delay, so preparing completes
        // at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        SurfaceView surface = new SurfaceView(activity);
        // The surface gets R.id.surface, the id Player looks it up by in onCreate.
        surface.setId(R.id.surface);
        activity.setContentView(surface);
        Player player = Player.of("clip.mp4");
        player.onCreate(activity);

        SurfaceHolder holder = surface.getHolder();
        // Robolectric creates no real surface, so the registered callbacks, Player among them, are
        // called by hand.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceChanged(holder, 0, 320, 240);
        }
        // The current MediaPlayer sits in a private field, so it is read by reflection.
        Field field = Player.class.getDeclaredField("player");
        field.setAccessible(true);
        MediaPlayer media = (MediaPlayer) field.get(player);
        assertTrue(media.isPlaying());
        assertTrue(media.isLooping());

        // a second surface change replaces the player and releases the first
        player.surfaceChanged(holder, 0, 640, 480);
        // END is the state after release.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(media).getState());
        media = (MediaPlayer) field.get(player);
        assertTrue(media.isPlaying());

        player.onStop();
        assertFalse(media.isPlaying());
        player.onDestroy();
        // onDestroy clears the field.
        assertNull(field.get(player));
    }
}
