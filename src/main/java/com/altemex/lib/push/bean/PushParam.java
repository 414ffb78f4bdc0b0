/*
 * Mutable push setup parameters. CommonPushManager.initPushClient reads appKey and appSecret from
 * it when registering with the push client.
 */
package com.altemex.lib.push.bean;

public class PushParam {
    private String appKey;
    private String appSecret;
    private String token;
    private String udid;
    private String extras;

    public String getAppKey() {
        return appKey;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    public String getAppSecret() {
        return appSecret;
    }

    public void setAppSecret(String appSecret) {
        this.appSecret = appSecret;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
