/*
 * Built from the server's JSON for one order. Each object in "methods" becomes a
 * BranelinSDKPaymentMethods, kept in array order, and a "guide" object becomes a PaymentGuideInfo.
 */
package com.branelin.sdk.purchase;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The payment methods offered for one order, and the optional guide popup settings (null when the
 * server sends none).
 */
public class BranelinSDKPaymentConfig {
    private ArrayList<BranelinSDKPaymentMethods> methodsList = new ArrayList<>();
    private PaymentGuideInfo guideInfo;

    public BranelinSDKPaymentConfig(JSONObject json) {
        JSONArray methods = json.optJSONArray("methods");
        // A missing "methods" array gives an empty list. Entries that aren't objects are skipped
        // without error.
        if (methods != null) {
            for (int i = 0; i < methods.length(); i++) {
                JSONObject item = methods.optJSONObject(i);
                if (item != null) {
                    methodsList.add(new BranelinSDKPaymentMethods(item));
                }
            }
        }
        JSONObject guide = json.optJSONObject("guide");
        if (guide != null) {
            guideInfo = new PaymentGuideInfo(guide);
        }
    }

    /**
     * This returns the internal list itself, not a copy, so changes made by a caller show up in
     * this config.
     */
    public List<BranelinSDKPaymentMethods> getMethodsList() {
        return methodsList;
    }

    public PaymentGuideInfo getGuideInfo() {
        return guideInfo;
    }
}
