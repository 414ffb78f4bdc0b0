/*
 * Maps the device status reply onto plain fields with getters only. The nested DeviceStatus
 * entries are also parsed on their own as a list by JsonParseUtil.json2DeviceStatusArray, where
 * Gson fills them by matching JSON keys to these field names.
 */
package com.altemex.karrobot.model;

import java.util.List;

/**
 * The reply of the device status query: {"err":0,"list":[{"udid":..,"online":..,"playing":..}]}.
 * online 2 is offline; playing 1 is playing.
 */
public class DeviceStatusBean {
    private int err;
    private List<DeviceStatus> list;

    public int getErr() {
        return err;
    }

    public List<DeviceStatus> getList() {
        return list;
    }

    public static class DeviceStatus {
        private String udid;
        private int online;
        private int playing;

        public String getUdid() {
            return udid;
        }

        public int getOnline() {
            return online;
        }

        public int getPlaying() {
            return playing;
        }
    }
}
