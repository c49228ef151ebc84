package com.galvono;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One ad unit as the ad host (or a won auction) gave it: {adunitId, priority, placements[]}, with
 * its type, load option, status and the time it was stored.
 */
public class AdUnitRequest {
    private final JSONObject adUnit;
    private final String adType;
    private final int priority;
    private final int option;
    private AdStatus status;
    private final long createTime;

    public AdUnitRequest(JSONObject adUnit, String adType, int priority, int option, AdStatus status, long createTime) {
        this.adUnit = adUnit;
        this.adType = adType;
        this.priority = priority;
        this.option = option;
        this.status = status;
        this.createTime = createTime;
    }

    public String getAdType() {
        return adType;
    }

    public int getPriority() {
        return priority;
    }

    public JSONArray getPlacements() {
        JSONArray placements = adUnit.optJSONArray("placements");
        return placements == null ? new JSONArray() : placements;
    }
}
