package com.branelin.sdk.purchase.vivo;

import com.branelin.sdk.purchase.BranelinSDKPaymentParams;

import org.json.JSONObject;

/**
 * Payment params for the VIVO distributor.
 */
public class VivoPaymentParams extends BranelinSDKPaymentParams {

    public VivoPaymentParams(JSONObject json) {
        super(json);
    }
}
