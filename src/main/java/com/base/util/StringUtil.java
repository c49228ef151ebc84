/*
 * Null and length checks for strings, plus a one-level parse of a JSON object.
 */
package com.base.util;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class StringUtil {

    public static boolean isBlank(String s) {
        // Whitespace counts as blank: "  " is blank but not empty.
        return s == null || s.trim().length() == 0;
    }

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static boolean isNullOrEmpty(String s) {
        // Same test as isEmpty.
        return s == null || s.length() == 0;
    }

    // The top-level members of a JSON object; text that is not one gives an empty map.
    public static Map<String, Object> jsonToMap(String json) {
        Map<String, Object> map = new HashMap<>();
        try {
            JSONObject object = new JSONObject(json);
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                // Values keep their org.json types: nested objects stay JSONObject, and JSON null
                // becomes JSONObject.NULL.
                map.put(key, object.get(key));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return map;
    }
}
