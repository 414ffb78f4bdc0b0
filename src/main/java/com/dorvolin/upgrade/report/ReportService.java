/*
 * Sends reports to Robot.HOST from a started Service. Static helpers such as login, bind, unbind
 * or report build a ContentValues whose "service" names the remote method and pass it in an
 * Intent. onStartCommand reads it back and POSTs it as a form-encoded body through a queue kept
 * for the service's lifetime. When the request was a login and the reply's ret is 200, the
 * returned token is saved through ESPUtils. bind and unbind read that saved token, and the
 * position saved by Baidu lives in the same store.
 */
package com.dorvolin.upgrade.report;

import android.app.Service;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.dorvolin.upgrade.Utils;
import com.dorvolin.upgrade.http.Https;
import com.dorvolin.upgrade.http.Robot;
import com.dorvolin.upgrade.utils.ESPUtils;

@SuppressWarnings("ALL")
public class ReportService extends Service {

    private static final String EXTRA_PARAMS = "params";
    /**
     * Serves as the preference key for the saved token, not as an Intent extra.
     */
    private static final String EXTRA_TOKEN = "token";

    /**
     * 绑定设备
     *
     * @value App.Device.Bind
     */
    public static final String SERVICE_BIND = "App.Device.Bind";

    public static final String SERVICE_UNBIND = "App.Device.Unbind";

    /**
     * 用户登录
     *
     * @value App.User.Login
     */
    public static final String SERVICE_LOGIN = "App.User.Login";

    /**
     * Created on the first report, reused by later commands and stopped in onDestroy.
     */
    private RequestQueue queue;

    /**
     * 销毁服务
     *
     * @param context Context
     */
    public static void destroy(Context context) {
        try {
            Intent service = new Intent(context, ReportService.class);
            // Any exception is printed rather than thrown.
            context.stopService(service);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 提交数据
     *
     * @param context Context
     * @param values  数据
     */
    public static void report(Context context, ContentValues values) {
        Intent service = new Intent(context, ReportService.class);
        service.putExtra(EXTRA_PARAMS, values);
        // Each call starts the service or reaches the running instance. Nothing here stops it
        // after sending; destroy does that.
        context.startService(service);
    }

    /**
     * 用户登录
     *
     * @param context  Context
     * @param tel      手机号
     * @param password 密码
     * @param udid     平板标识
     */
    public static void login(Context context, String tel, String password, String udid) {
        // Read when the call is made. A null or empty value leaves "position" out of the request.
        String position = position(context);
        ContentValues params = of(SERVICE_LOGIN, udid);
        params.put("tel", tel);
        params.put("password", password);
        // If Utils.uuid or a Build field throws, the remaining device fields are skipped, but the
        // login is still sent.
        try {
            String deviceid = Utils.uuid(context);
            params.put("deviceid", deviceid);
            params.put("devicebrand", Build.BRAND);
            params.put("devicemodel", Build.MODEL);
            params.put("deviceversion", Build.VERSION.RELEASE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (!TextUtils.isEmpty(position)) {
            params.put("position", position);
        }
        report(context, params);
    }

    /**
     * 用户登出，清除本地缓存的凭证
     *
     * @param context Context
     */
    public static void logout(Context context) {
        // Passes null to the store under the token key.
        setToken(context, null);
    }

    /**
     * 绑定设备
     *
     * @param context    Context
     * @param deviceinfo 设备信息
     * @param housekeep  绑定管家
     */
    public static void bind(Context context, String deviceinfo, Object housekeep) {
        String token = token(context);
        // housekeep.toString() fills the "json" field, so a null housekeep throws
        // NullPointerException before anything is sent.
        ContentValues params = of(SERVICE_BIND, housekeep.toString());
        params.put("udid", deviceinfo);
        // The token saved by the last successful login response.
        params.put("token", token);
        report(context, params);
    }

    /**
     * 解绑
     *
     * @param context    Context
     * @param deviceinfo 设备信息
     * @param housekeep  绑定管家
     */
    public static void unbind(Context context, String deviceinfo, Object housekeep) {
        String token = token(context);
        ContentValues params = of(SERVICE_UNBIND, housekeep.toString());
        params.put("udid", deviceinfo);
        params.put("token", token);
        report(context, params);
    }

    /**
     * 封装请求参数
     *
     * @param service 请求服务
     * @return Parameters
     */
    public static ContentValues of(String service) {
        ContentValues params = new ContentValues();
        params.put("service", service);
        return params;
    }

    /**
     * 封装请求参数
     *
     * @param service 请求服务
     * @param json    请求内容
     * @return Parameters
     */
    public static ContentValues of(String service, String json) {
        // For example, of("App.User.Login", "abc") holds service=App.User.Login and json=abc.
        ContentValues params = of(service);
        params.put("json", json);
        return params;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        report(intent);
        // A sticky restart may deliver a null intent, and report ignores that.
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * 上报数据
     *
     * @param intent Intent
     */
    private void report(Intent intent) {
        if (intent == null) return;
        // Intents without the params extra are dropped without a request.
        if (!intent.hasExtra(EXTRA_PARAMS)) return;
        final ContentValues cv = intent.getParcelableExtra(EXTRA_PARAMS);
        String params = Robot.url(cv);
        // The parameters go in the body, so that a password or token stays out of the address.
        final String body = params.substring(params.indexOf('?') + 1);
        Https.trust();
        if (queue == null)
            queue = Volley.newRequestQueue(ReportService.this);
        Request request = new StringRequest(Request.Method.POST, Robot.HOST, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.i("Response", response);
                // Only login replies change the saved token. Every other service's reply is only
                // logged.
                boolean login = TextUtils.equals(SERVICE_LOGIN, cv.getAsString("service"));
                if (!login) return;
                Response result = Response.of(response);
                if (!result.successful()) return;
                String token = result.token();
                setToken(getApplicationContext(), token);
            }
        }, null) {
            @Override
            public byte[] getBody() {
                // The values are already percent-encoded, so the bytes are plain ASCII. Volley's
                // default body content type labels them as form-urlencoded.
                return body.getBytes();
            }
        };
        queue.add(request);
    }

    @Override
    @Nullable
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stopping the queue ends its dispatchers together with the service.
        if (queue != null)
            queue.stop();
    }

    /**
     * 获取 token
     *
     * @param context Context
     * @return token
     */
    public static String token(Context context) {
        return ESPUtils.getString(context, EXTRA_TOKEN, "");
    }

    /**
     * 设置 token
     *
     * @param context Context
     * @param token   Token
     */
    private static void setToken(Context context, String token) {
        ESPUtils.setString(context, EXTRA_TOKEN, token);
    }

    /**
     * 保存位置信息
     *
     * @param context  Context
     * @param position 位置信息
     */
    public static void setPosition(Context context, String position) {
        // Shares the store with the token under the key "position".
        ESPUtils.setString(context, "position", position);
    }

    /**
     * 获取位置信息
     *
     * @param context Context
     * @return 位置信息
     */
    public static String position(Context context) {
        // The null default means that login leaves position out when no fix was ever saved.
        return ESPUtils.getString(context, "position", null);
    }
}
