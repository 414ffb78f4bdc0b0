/*
 * Wraps a JSON reply that carries ret, msg and data fields. of never throws: text that fails to
 * parse gives an empty object, for which successful is false and msg, data and token return null.
 * A missing ret counts as -1, so only an explicit 200 succeeds.
 */
package com.dorvolin.upgrade.report;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Response
 */
@SuppressWarnings("ALL")
public class Response extends JSONObject {

    public static Response of(String response) {
        try {
            return new Response(response);
        } catch (JSONException e) {
            e.printStackTrace();
            return new Response();
        }
    }

    public Response() {

    }

    public Response(String json) throws JSONException {
        super(json);
    }

    /**
     * 是否成功
     *
     * @return true or false
     */
    public boolean successful() {
        return this.optInt("ret", -1) == 200;
    }

    /**
     * 获取错误信息
     *
     * @return 错误信息
     */
    public String msg() {
        return this.optString("msg", null);
    }

    /**
     * 获取数据
     *
     * @return Data
     */
    public JSONObject data() {
        return this.optJSONObject("data");
    }

    public String token() {
        JSONObject data = data();
        if (data == null) return null;
        // optString gives an empty string when the key is absent, so null comes back only when
        // there is no data object.
        return data.optString("token");
    }
}
