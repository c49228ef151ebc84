package com.lansania.common;

import android.content.Context;

/**
 * SDK-wide ad settings used by bidding.
 */
public class LansaNia {

    /**
     * Bidder tokens as {"network":{"token":...}}, one per network whose SDK issues tokens. No
     * bidding network SDK is part of this build, so there are none and the bidding request goes
     * out without ifa or bidder_token.
     */
    public static String getAdvancedBiddingTokensJson(Context context) {
        return null;
    }
}
