/*
 * Parses one purchased-item record from the server's JSON into fields with getters; toString gives
 * a short form for logs.
 */
package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * One purchased consumable. consumeState 0 means not consumed yet; the dates are in milliseconds.
 */
public class BranelinSDKPurchasedItem {
    private String itemID;
    private String sdkOrderID;
    private long purchaseDate;
    private long consumeDate;
    private String cpOrderID;
    private int consumeState;

    public BranelinSDKPurchasedItem(JSONObject json) {
        itemID = json.optString("item_id");
        // The SDK order id is read from the "game_order_id" key, not from a key named after the
        // field.
        sdkOrderID = json.optString("game_order_id");
        purchaseDate = json.optLong("purchase_date");
        consumeDate = json.optLong("consume_date");
        cpOrderID = json.optString("cp_order_id");
        // optInt returns 0 for a missing key, so an item without consume_state reads as not
        // consumed; missing strings become empty and missing dates become 0.
        consumeState = json.optInt("consume_state");
    }

    public String getItemID() {
        return itemID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    public long getPurchaseDate() {
        return purchaseDate;
    }

    public long getConsumeDate() {
        return consumeDate;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public int getConsumeState() {
        return consumeState;
    }

    @Override
    public String toString() {
        return "PurchasedItem{sdkOrderID=" + sdkOrderID + ", itemID=" + itemID + ", consumeState=" + consumeState + "}";
    }
}
