package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * One way to pay for an order, as offered by the server: the type (GOOGLE_PLAY_STORE, OPPO_PAY,
 * ...), the store's own item id, the payload handed to the payment params request, and the price
 * in the currency's smallest unit.
 */
public class BranelinSDKPaymentMethods {
    private String type;
    private String storeItemId;
    private String payload;
    private long price;
    private String currency;

    public BranelinSDKPaymentMethods(JSONObject json) {
        type = json.optString("type");
        storeItemId = json.optString("store_item_id");
        payload = json.optString("payload");
        price = json.optLong("price");
        currency = json.optString("currency");
    }

    public String getType() {
        return type;
    }

    public String getStoreItemId() {
        return storeItemId;
    }

    public String getPayload() {
        return payload;
    }

    public long getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }
}
