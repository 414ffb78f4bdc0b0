/*
 * Maps the bound-device reply onto a set list of entries, each a udid with its dAppkey. It has the
 * same fields as DeviceUniqueInfo, but only getters.
 */
package com.altemex.karrobot.model;

import java.util.List;

/**
 * The reply of the bound-device request: {"set":[{"udid":..,"dAppkey":..}]}.
 */
public class MyDeviceBean {
    private List<Udid> set;

    public List<Udid> getSet() {
        return set;
    }

    public static class Udid {
        private String udid;
        private String dAppkey;

        public String getUdid() {
            return udid;
        }

        public String getdAppkey() {
            return dAppkey;
        }
    }
}
