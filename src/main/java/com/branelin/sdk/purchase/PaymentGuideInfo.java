/*
 * Parses the guide popup's JSON into a list of period and count rules and the url of the page it
 * leads to, each read through a getter.
 */
package com.branelin.sdk.purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The after-payment guide popup settings: how often it may show (period "P1D", "P1W" or "P30D"
 * with a count) and the page it leads to.
 */
public class PaymentGuideInfo {
    private List<Frequencies> frequenciesList = new ArrayList<>();
    private String url;

    public PaymentGuideInfo(JSONObject json) {
        // A missing or non-array "frequencies" leaves the list empty, and entries that are not
        // objects are skipped, so the list can be shorter than the array.
        JSONArray frequencies = json.optJSONArray("frequencies");
        if (frequencies != null) {
            for (int i = 0; i < frequencies.length(); i++) {
                JSONObject item = frequencies.optJSONObject(i);
                if (item != null) {
                    // A rule missing a key gets "" or 0: {"period":"P1D"} becomes period "P1D"
                    // with count 0.
                    frequenciesList.add(new Frequencies(item.optString("period"), item.optInt("count")));
                }
            }
        }
        url = json.optString("url");
    }

    public List<Frequencies> getFrequenciesList() {
        return frequenciesList;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Holds one period and count pair; its constructor is package-private, so only code in this
     * package builds one.
     */
    public static class Frequencies {
        private String period;
        private int count;

        Frequencies(String period, int count) {
            this.period = period;
            this.count = count;
        }

        public String getPeriod() {
            return period;
        }

        public int getCount() {
            return count;
        }
    }
}
