/*
 * Wraps org.json reads so that a null object or array gives the same defaults as a missing key.
 */
package com.aliyun.vodplayer.utils;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Null-safe getters on org.json: a missing (or JSON null) value gives null, 0 or false.
 */
public class JsonUtil {

    public static String getString(JSONObject json, String name) {
        // isNull is true both for a missing name and for JSON null, so either one gives null here
        // rather than optString's empty string.
        if (json == null || json.isNull(name)) {
            return null;
        }
        return json.optString(name);
    }

    public static int getInt(JSONObject json, String name) {
        // A value that can't be read as an int also gives 0.
        return json == null ? 0 : json.optInt(name, 0);
    }

    public static boolean getBoolean(JSONObject json, String name) {
        return json != null && json.optBoolean(name, false);
    }

    public static JSONObject getJSONObject(JSONObject json, String name) {
        return json == null ? null : json.optJSONObject(name);
    }

    public static JSONArray getArray(JSONObject json, String name) {
        return json == null ? null : json.optJSONArray(name);
    }

    public static JSONObject getJSONObjectAt(JSONArray array, int index) {
        return array == null ? null : array.optJSONObject(index);
    }
}
