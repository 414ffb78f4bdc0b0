/*
 * Wraps one shared Gson so callers get typed beans or null, never a parse exception. The Type
 * overload does the work, and the Class and TypeToken helpers feed it.
 */
package com.altemex.karrobot.util;

import com.altemex.karrobot.model.DeviceStatusBean;
import com.altemex.unikar.karlibrary.model.DeviceUniqueInfo;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * JSON to beans and back. Each parse answers null for empty or broken input.
 */
public class JsonParseUtil {

    /**
     * One Gson is reused for every call; Gson instances are thread-safe for this use.
     */
    private static final Gson gson = new Gson();

    public static <T> T json2Object(String json, Type type) {
        // Null, empty or whitespace-only input such as "  " returns null before Gson sees it.
        if (json == null || json.trim().isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (JsonParseException e) {
            return null;
        }
    }

    public static <T> T json2Object(String json, Class<T> clazz) {
        return json2Object(json, (Type) clazz);
    }

    public static String object2Json(Object object) {
        return gson.toJson(object);
    }

    public static List<DeviceUniqueInfo> json2DeviceUniqueInfoArray(String json) {
        // The anonymous TypeToken subclass keeps the List element type, which a plain List.class
        // would lose to erasure.
        return json2Object(json, new TypeToken<List<DeviceUniqueInfo>>() {
        }.getType());
    }

    public static List<DeviceStatusBean.DeviceStatus> json2DeviceStatusArray(String json) {
        return json2Object(json, new TypeToken<List<DeviceStatusBean.DeviceStatus>>() {
        }.getType());
    }
}
