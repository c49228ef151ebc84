package com.galvono;

import org.json.JSONObject;

/**
 * The winning bid of one auction: {network, price, adData, extras{nurl, lurl}}.
 */
public class BiddingResult {
    private final String network;
    private final double price;
    private final String adData;
    private final JSONObject extras;

    public BiddingResult(JSONObject data) {
        network = data.optString("network");
        price = data.optDouble("price", 0);
        // adData becomes the placement's x-custom-event-class-data, which is a JSON string.
        Object ad = data.opt("adData");
        adData = ad == null ? "" : ad.toString();
        JSONObject ex = data.optJSONObject("extras");
        extras = ex == null ? new JSONObject() : ex;
    }

    public String getNetwork() {
        return network;
    }

    public double getPrice() {
        return price;
    }

    public String getAdData() {
        return adData;
    }

    public JSONObject getExtras() {
        return extras;
    }

    @Override
    public String toString() {
        return "{network:" + network + ", price:" + price + "}";
    }
}
