// Stand-in for the location SDK's options (the SDK is not served here): only the GPS switch is
// used; the other settings have no effect on Android's LocationManager.
package com.baidu.location;

public class LocationClientOption {
    boolean openGps;

    public enum LocationMode {
        Battery_Saving
    }

    /**
     * These setters ignore their arguments here, unlike the Baidu SDK, where they shape locating.
     */
    public void setLocationMode(LocationMode mode) {
    }

    public void setCoorType(String coorType) {
    }

    public void setScanSpan(int scanSpan) {
    }

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setLocationNotify(boolean notify) {
    }

    public void setIgnoreKillProcess(boolean ignore) {
    }

    public void SetIgnoreCacheException(boolean ignore) {
    }

    public void setWifiCacheTimeOut(int timeOut) {
    }

    public void setEnableSimulateGps(boolean enable) {
    }
}
