/*
 * Mutable udid and app key pair. HttpUtils.queryDeviceStatusNew serializes a list of these with
 * Gson, so the field names become the JSON keys.
 */
package com.altemex.unikar.karlibrary.model;

/**
 * One bound device: its udid and its app key.
 */
public class DeviceUniqueInfo {
    private String udid;
    private String dAppkey;

    public String getUdid() {
        return udid;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public String getdAppkey() {
        return dAppkey;
    }

    public void setdAppkey(String dAppkey) {
        this.dAppkey = dAppkey;
    }
}
