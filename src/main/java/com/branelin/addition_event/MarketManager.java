/*
 * Two static pass-throughs to the BranelinMarketSDK singleton. Each moves the ad unit to the first
 * argument, and reportAdShowEnd also forwards the show's result. Nothing is checked or kept here.
 */
package com.branelin.addition_event;

import com.branelin.market.BranelinMarketSDK;

import java.util.HashMap;

/**
 * Reports ad impressions to the market (ByteDance) analytics through BranelinMarketSDK.
 */
public class MarketManager {

    public static void reportAdShow(String adType, String adName, String adUnit, HashMap<String, Object> extraInfo) {
        BranelinMarketSDK.getInstance().adShow(adUnit, adType, adName, extraInfo);
    }

    public static void reportAdShowEnd(String adType, String adName, String adUnit, String result, HashMap<String, Object> extraInfo) {
        BranelinMarketSDK.getInstance().adShowEnd(adUnit, adType, adName, result, extraInfo);
    }
}
