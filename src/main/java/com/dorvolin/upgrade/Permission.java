/*
 * Asks the user for a fixed set of runtime permissions on behalf of one activity, and reports back
 * through a single Listener once phone state, fine location and network-change access are all
 * held. request() either calls the listener at once or starts the system prompt with request code
 * 1. The activity must then pass its permission result on to onRequestPermissionsResult, which
 * checks the same three permissions again and either calls the listener or finishes the activity.
 * Set the listener before calling request(), or an immediate grant goes unreported.
 */
package com.dorvolin.upgrade;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

public class Permission {
    /**
     * Static factory equal to the constructor, meant to be chained with listener(...).
     */
    public static Permission of(Activity activity) {
        return new Permission(activity);
    }

    private Activity activity;

    public Permission(Activity activity) {
        this.activity = activity;
    }

    /**
     * Only READ_PHONE_STATE, ACCESS_FINE_LOCATION and CHANGE_NETWORK_STATE decide success; the
     * other entries are asked for alongside them, but denying any of those alone never blocks the
     * listener.
     */
    public void request() {
        String[] PERMISSIONS = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_WIFI_STATE,
                Manifest.permission.ACCESS_NETWORK_STATE,
                Manifest.permission.CHANGE_NETWORK_STATE,
                Manifest.permission.CALL_PHONE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.VIBRATE,
                Manifest.permission.WAKE_LOCK,
                Manifest.permission.WRITE_SETTINGS,
                "android.permission.MOUNT_UNMOUNT_FILESYSTEMS",
                Manifest.permission.SYSTEM_ALERT_WINDOW,
                "android.permission.REQUEST_INSTALL_PACKAGES",
                Manifest.permission_group.LOCATION,
        };

        if (ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(activity, Manifest.permission.CHANGE_NETWORK_STATE) == PackageManager.PERMISSION_GRANTED) {
            if (listener != null)
                listener.granted();
            return;
        }

        // Request code 1 is fixed, and onRequestPermissionsResult ignores requestCode, so the
        // activity should forward only this request's result.
        ActivityCompat.requestPermissions(activity, PERMISSIONS, 1);
    }

    /**
     * Reads the live grant state instead of grantResults, so only the three gating permissions
     * count; if the two arrays differ in length, the activity is also finished.
     */
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        if (permissions.length != grantResults.length
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(activity, Manifest.permission.CHANGE_NETWORK_STATE) != PackageManager.PERMISSION_GRANTED) {
            activity.finish();
        } else {
            if (listener != null)
                listener.granted();
        }
    }

    public Permission listener(Listener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * Public, and also set through the chained listener(...); null means nobody is told of a
     * grant.
     */
    public Listener listener;

    public interface Listener {
        void granted();
    }
}
