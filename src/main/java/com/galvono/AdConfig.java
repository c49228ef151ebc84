/*
 * Wraps one ad's JSON and reads each field again on every getter call, with defaults for missing
 * keys rather than exceptions.
 */
package com.galvono;

import android.util.Size;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One interact ad of the ad config: {adunitId, adType, networkType, customEventClassName, webUrl,
 * imageUrls[], videoUrls[], width, height}.
 */
public class AdConfig {
    private final JSONObject json;

    public AdConfig(JSONObject json) {
        this.json = json;
    }

    /**
     * Each call builds a new list; a missing array gives an empty list, not null.
     */
    public List<String> getVideoUrls() {
        return toList(json.optJSONArray("videoUrls"));
    }

    public List<String> getImageUrls() {
        return toList(json.optJSONArray("imageUrls"));
    }

    public String getNetworkType() {
        return json.optString("networkType", "interact");
    }

    public String getAdUnitId() {
        return json.optString("adunitId");
    }

    public String getCustomEventClassName() {
        return json.optString("customEventClassName");
    }

    /**
     * Unlike the other string getters, a missing webUrl gives null, so callers can tell absence
     * apart.
     */
    public String getWebUrl() {
        return json.optString("webUrl", null);
    }

    /**
     * A missing width or height reads as 0, giving a Size with that side 0.
     */
    public Size getSize() {
        return new Size(json.optInt("width"), json.optInt("height"));
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString turns each item, whatever its JSON type, into text.
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
