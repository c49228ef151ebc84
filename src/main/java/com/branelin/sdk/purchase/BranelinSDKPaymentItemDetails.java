/*
 * Reads one catalog entry from the server's JSON. Every field is read with optString, so a missing
 * key becomes "" rather than null.
 */
package com.branelin.sdk.purchase;

import org.json.JSONObject;

/**
 * One catalog item. Type "1" is a consumable; any other type is a subscription.
 */
public class BranelinSDKPaymentItemDetails {
    private String itemID;
    private String displayName;
    private String price;
    private String currency;
    private String formattedPrice;
    private String type;

    public BranelinSDKPaymentItemDetails(JSONObject json) {
        itemID = json.optString("item_id");
        displayName = json.optString("display_name");
        // The price stays as the server's text and is never parsed, so no number format is checked
        // here.
        price = json.optString("price");
        currency = json.optString("currency");
        formattedPrice = json.optString("formatted_price");
        type = json.optString("type");
    }

    public String getItemID() {
        return itemID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getFormattedPrice() {
        return formattedPrice;
    }

    public String getType() {
        // Callers compare this with "1" to tell consumables from subscriptions. An empty type
        // therefore counts as a subscription.
        return type;
    }

    @Override
    public String toString() {
        // The display name and formatted price are left out of this string.
        return "ItemDetails{itemID=" + itemID + ", type=" + type + ", price=" + price + " " + currency + "}";
    }
}
