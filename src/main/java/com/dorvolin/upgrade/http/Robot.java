/*
 * Builds request addresses for one remote host and asks that host for the newest Android version
 * of the app. upgrade POSTs through a new Volley queue. A response whose ret is 200 and that
 * carries a data object goes to compare. compare checks the reported version with Utils.compare.
 * When that passes and a download address is present, it hands the version, address, message,
 * provider authority and current Wi-Fi state to Upgrade.Builder. ReportService also uses url to
 * encode its form body.
 */
package com.dorvolin.upgrade.http;

import android.content.ContentValues;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolin.upgrade.Upgrade;
import com.dorvolin.upgrade.Utils;

import org.json.JSONObject;

/**
 * Http
 */
@SuppressWarnings({"ALL", "JavaDoc"})
public class Robot {

    // The robot.host system property overrides the default when set. Both upgrade and
    // ReportService post to this value.
    public static final String HOST = System.getProperty("robot.host", "https://api.appvendor.example");

    /**
     * 获取完整的请求接口
     *
     * @param params Parameter
     */
    public static String url(ContentValues params) {
        StringBuilder url = new StringBuilder();
        url.append(HOST);
        url.append("?");
        // symbol stays false until the first pair is written, so "&" only goes between pairs. For
        // example, {service=A, type=android} gives HOST?service=A&type=android, in keySet order.
        // Empty params give HOST followed by a lone "?".
        boolean symbol = false;
        for (String key : params.keySet()) {
            url.append(symbol ? "&" : "");
            // Keys are appended as they are, while values are percent-encoded by Uri.encode after
            // String.valueOf, so a null value becomes the text "null".
            url.append(key).append("=").append(Uri.encode(String.valueOf(params.get(key))));
            symbol = true;
        }
        return url.toString();
    }

    /**
     * 获取最新版本信息
     *
     * @param context Context
     */
    public static void upgrade(final Context context) {
        ContentValues values = new ContentValues();
        values.put("service", "App.Serverinfo.Appver");
        values.put("type", "android");
        String url = url(values);
        Https.trust();
        // Each call builds its own queue and does not reuse one.
        RequestQueue queue = Volley.newRequestQueue(context);
        Request request = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Response", response);
                com.dorvolin.upgrade.report.Response result = com.dorvolin.upgrade.report.Response.of(response);
                // A reply with any other ret, or one without a data object, ends silently.
                if (result.successful()) {
                    JSONObject data = result.data();
                    if (data == null) return;
                    compare(context, data);
                }
            }
        }, null);
        queue.add(request);
    }

    /**
     * 对比版本
     *
     * @param context Context
     * @param data    数据
     */
    private static void compare(Context context, JSONObject data) {
        String version = data.optString("version");
        String downUrl = data.optString("downurl");
        // When Utils.compare returns false, the version is treated as having no update, and the
        // method logs and stops.
        if (!Utils.compare(context, version)) {
            Log.e("upgrade", "无版本更新");
            return;
        }
        // An empty or missing downurl shows a toast instead of going on to the builder.
        if (TextUtils.isEmpty(downUrl)) {
            Toast.makeText(context, "APK下载地址错误", Toast.LENGTH_SHORT).show();
            return;
        }
        boolean wifi = wifi(context);
        String message = data.optString("msg");
        String packageName = context.getPackageName();
        // force is always true here, and wifi reflects the connection at the moment the reply
        // arrives.
        new Upgrade.Builder(context)
                .version(version)
                .url(downUrl)
                .message(message)
                .provider(packageName + ".FileProvider")
                .force(true)
                .wifi(wifi)
                .build();
    }

    /**
     * 判断是否连接 Wi-Fi
     *
     * @param context Context
     * @return true or false
     */
    public static boolean wifi(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        // Returns true only when Wi-Fi info exists and is both available and connected. A null
        // result, as on a device without Wi-Fi, gives false.
        return networkInfo != null
                && networkInfo.isAvailable()
                && networkInfo.isConnected();
    }


}
