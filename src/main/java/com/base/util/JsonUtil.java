/*
 * org.json helpers: a map to JSON text, a string read with a default, and a flat parse of an
 * object into text values.
 */
package com.base.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class JsonUtil {

    public static String parseMapToJsonString(Map map) {
        return new JSONObject(map).toString();
    }

    public static String getString(JSONObject json, String key, String defaultValue) {
        // A missing key and a JSON null both give defaultValue.
        if (json == null || !json.has(key) || json.isNull(key)) {
            return defaultValue;
        }
        // optString turns other types into text; for example, {"n":5} gives "5".
        return json.optString(key, defaultValue);
    }

    // Each top-level member as text; text that is not a JSON object gives an empty map.
    public static Map<String, String> parseKeyAndValueToMap(String json) {
        Map<String, String> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Nested objects and arrays become their JSON text.
                map.put(key, object.optString(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
