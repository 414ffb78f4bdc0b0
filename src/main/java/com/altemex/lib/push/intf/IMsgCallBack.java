/*
 * Each callback names the platform that produced it, so one receiver can serve several push
 * clients.
 */
package com.altemex.lib.push.intf;

/**
 * What a push client reports to the app.
 */
public interface IMsgCallBack {
    void onRegisterSuc(String platform, String regId);

    void onRegisterFail(String platform, long resultCode);

    void onReceiverPusMsg(String platform, String content);
}
