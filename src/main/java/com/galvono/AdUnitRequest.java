package com.galvono;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad unit as the ad host (or a won auction) gave it: {adunitId, priority, placements[]}, with
 * its type.
 */
public class AdUnitRequest {
    private final JSONObject adUnit;
    private final String adType;

    public AdUnitRequest(JSONObject adUnit, String adType, int priority, int option, AdStatus status, long createTime) {
        this.adUnit = adUnit;
        this.adType = adType;
    }

    public String getAdType() {
        return adType;
    }

    public JSONArray getPlacements() {
        JSONArray placements = adUnit.optJSONArray("placements");
        return placements == null ? new JSONArray() : placements;
    }
}
