/*
 * A thin static facade that maps each step in an interact ad's life, from request through show,
 * click and video play to failure, onto one ReportManager call. It passes the arguments through
 * unchanged and keeps no state of its own.
 */
package com.galvono;

import com.lansania.network.AdResponse;

/**
 * The interact ads' reporting, passed on to ReportManager's waterfall reports.
 */
public class AdTracker {

    public static void logError(String msg) {
        ReportManager.logError(msg);
    }

    public static void logDebug(String msg) {
        ReportManager.logInfo(msg);
    }

    /**
     * The uuid is passed only with the request report; later reports carry the same adResponse
     * instead.
     */
    public static void trackRequest(String adType, String adUnitId, String uuid, AdResponse adResponse) {
        ReportManager.reportStartLoadAd(adType, adUnitId, uuid, adResponse);
    }

    // The creative is on screen: the load succeeded.
    public static void trackShow(String adType, String adUnitId, AdResponse adResponse) {
        ReportManager.reportSuccLoadAd(adType, adUnitId, adResponse);
    }

    public static void trackClick(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        ReportManager.reportClickAd(adType, adUnitId, gameEntry, adResponse);
    }

    public static void trackVideoStart(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        ReportManager.reportStartPlayAd(adType, adUnitId, gameEntry, adResponse);
    }

    public static void trackVideoComplete(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        ReportManager.reportFinishPlayAd(adType, adUnitId, gameEntry, adResponse);
    }

    /**
     * Load failures and adapter errors go to separate reports, and only trackError carries a
     * numeric code.
     */
    public static void trackLoadFailed(AdResponse adResponse, String msg) {
        ReportManager.reportFailLoadAd(adResponse, msg);
    }

    public static void trackError(AdResponse adResponse, String msg, int code) {
        ReportManager.reportAdapterError(adResponse, msg, code);
    }
}
