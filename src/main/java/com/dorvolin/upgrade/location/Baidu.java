/*
 * Gets Baidu locations for an activity and stores each one as the position that
 * ReportService.login later sends. onCreate builds the LocationClient, registers the inner
 * listener and checks the phone-state, coarse and fine location permissions. If all three are
 * held, location() configures and starts the client at once. Otherwise they are requested, and the
 * host activity must forward the result to onRequestPermissionsResult, which starts the client
 * when every permission was granted. Each fix is saved as "latitude,longitude" through
 * ReportService.setPosition.
 */
package com.dorvolin.upgrade.location;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;

import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.dorvolin.upgrade.report.ReportService;

/**
 * 百度地图定位
 */
@SuppressWarnings("ALL")
public class Baidu {
    /**
     * The activity must pass this code on, since onRequestPermissionsResult ignores any other.
     */
    public static final int REQUEST_LOCATION = 101;
    /*定位*/
    private Activity activity;
    /**
     * Stays null until onCreate. Both location() and onRequestPermissionsResult use it, so
     * onCreate must run first.
     */
    private LocationClient mLocationClient = null;
    private LocationListener myListener = new LocationListener();

    public static Baidu with() {
        return new Baidu();
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
        mLocationClient = new LocationClient(activity.getApplicationContext());
        mLocationClient.registerLocationListener(myListener);
        request();
    }

    private void location() {
        LocationClientOption locationOption = new LocationClientOption();
        locationOption.setLocationMode(LocationClientOption.LocationMode.Battery_Saving);
        // Coordinates come back in the bd09ll system, so the stored latitude and longitude are in
        // that system.
        locationOption.setCoorType("bd09ll");
        locationOption.setScanSpan(0);
        locationOption.setOpenGps(true);
        locationOption.setLocationNotify(true);
        locationOption.setIgnoreKillProcess(false);
        locationOption.SetIgnoreCacheException(false);
        // 5 * 60 * 1000 = 300000 ms, which is five minutes.
        locationOption.setWifiCacheTimeOut(5 * 60 * 1000);
        locationOption.setEnableSimulateGps(false);
        mLocationClient.setLocOption(locationOption);
        mLocationClient.start();
    }

    private void request() {
        boolean phone = ActivityCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                == PackageManager.PERMISSION_GRANTED;
        boolean coarse = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        boolean fine = ActivityCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
        // If any one of the three is missing, all three are requested again.
        if (phone && coarse && fine) {
            location();
            return;
        }
        String[] permissions = {
                Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_FINE_LOCATION
        };
        ActivityCompat.requestPermissions(activity, permissions, REQUEST_LOCATION);
    }

    public void onRequestPermissionsResult(int requestCode, @NonNull int[] grantResults) {
        switch (requestCode) {
            case REQUEST_LOCATION:
                // Starts as false for an empty result array, such as a cancelled dialog, so
                // location never starts then. Any single denial clears it through &=.
                boolean granted = grantResults.length > 0;
                for (int result : grantResults)
                    granted &= result == PackageManager.PERMISSION_GRANTED;
                if (granted) {
                    location();
                    // location() has already called start() on the same client, and restart
                    // follows it.
                    mLocationClient.restart();
                }
                break;
        }
    }

    /*****
     *
     * 实现实时位置回调监听
     *
     */
    public class LocationListener extends BDAbstractLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            //Receive Location
            if (location == null) {
                return;
            }
            StringBuilder position = new StringBuilder();
            // For example, latitude 39.9 and longitude 116.4 give "39.9,116.4".
            position.append(location.getLatitude()).append(",").append(location.getLongitude());
            Log.i("Baidu", position.toString());
            // Uses the activity captured in onCreate as the context for the store.
            ReportService.setPosition(activity, position.toString());
        }
    }
}
