/*
 * Parses one subscription record from the server's JSON into fields with getters; toString gives a
 * short form for logs.
 */
package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * One purchased subscription; the valid and invalid times are in milliseconds.
 */
public class BranelinSDKSubscriptionItem {
    private String itemID;
    private String sdkOrderID;
    private long validTime;
    private long invalidTime;
    private int state;

    public BranelinSDKSubscriptionItem(JSONObject json) {
        itemID = json.optString("item_id");
        // As for purchased items, the SDK order id comes from "game_order_id".
        sdkOrderID = json.optString("game_order_id");
        validTime = json.optLong("valid_time");
        invalidTime = json.optLong("invalid_time");
        // The opt getters return defaults instead of throwing, so missing keys give empty strings,
        // zero times and state 0.
        state = json.optInt("state");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getValidTime() {
        return validTime;
    }

    public long getInvalidTime() {
        return invalidTime;
    }

    public int getState() {
        return state;
    }

    @Override
    public String toString() {
        return "SubscriptionItem{sdkOrderID=" + sdkOrderID + ", itemID=" + itemID + ", state=" + state + "}";
    }
}
