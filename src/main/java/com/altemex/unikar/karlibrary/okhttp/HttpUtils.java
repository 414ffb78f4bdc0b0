/*
 * Builds device API requests and hands them to OkHttpUtils, which reports the reply to the given
 * callback. Each URL is HOST, then device/, then the call name, with the stored access token as a
 * query parameter. The tag goes onto the request so OkHttpUtils.cancelTag can drop it later.
 */
package com.altemex.unikar.karlibrary.okhttp;

import android.content.Context;
import android.net.Uri;

import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.altemex.unikar.karlibrary.util.SharedPreferencesHelper;
import com.google.gson.Gson;

import java.util.List;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * The device API. Its base address comes from the system property "device.host".
 */
public class HttpUtils {

    /**
     * Read once when the class loads, so the property must be set before then. The value needs a
     * trailing slash, since paths are appended directly.
     */
    public static final String HOST = System.getProperty("device.host", "https://device.appvendor.example/");

    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    private static String url(Context context, String call) {
        // An empty stored token gives "?accessToken=" with no value. Uri.encode escapes characters
        // such as '&' in the token.
        return HOST + "device/" + call + "?accessToken=" + Uri.encode(SharedPreferencesHelper.getAccessToken(context));
    }

    /**
     * Asks for the devices bound to the signed-in account.
     */
    public static void getMyBindDevice(Context context, Object tag, OkHttpUtils.OkCallBack callBack) {
        Request request = new Request.Builder().url(url(context, "getMyBindDevice")).tag(tag).build();
        OkHttpUtils.getInstance().execute(request, callBack);
    }

    /**
     * Asks for the status of the given devices, sent as a JSON list.
     */
    public static void queryDeviceStatusNew(Context context, List<DeviceUniqueInfo> devices, Object tag,
                                            OkHttpUtils.OkCallBack callBack) {
        RequestBody body = RequestBody.create(JSON, new Gson().toJson(devices));
        Request request = new Request.Builder().url(url(context, "queryDeviceStatusNew")).post(body).tag(tag).build();
        OkHttpUtils.getInstance().execute(request, callBack);
    }
}
