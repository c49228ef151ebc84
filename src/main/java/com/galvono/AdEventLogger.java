/*
 * Static helpers that forward ad log lines and web-view load events to ReportManager and turn an
 * AdResponse into JSON text for logs. Each load event is sent with its AdResponse, a WebViewEvent
 * and a fixed event name.
 */
package com.galvono;

import com.lansania.interact.WebViewEvent;
import com.lansania.network.AdResponse;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The interact web page's reporting: each page load start, finish, failure and reload becomes a
 * ReportManager web-view event ("MopubWebViewLoadStart" and so on).
 */
public class AdEventLogger {

    public static void log(String msg) {
        ReportManager.logInfo(msg);
    }

    /**
     * Fields go in under fixed keys. If a put or building an array throws, the error is logged and
     * the JSON built so far is returned, so the result may be partial but is never null.
     */
    public static String adResponseToJson(AdResponse adResponse) {
        JSONObject json = new JSONObject();
        try {
            json.put("adUnitId", adResponse.getAdUnitId());
            json.put("adType", adResponse.getAdType());
            json.put("gameEntry", adResponse.getGameEntry());
            json.put("networkType", adResponse.getNetworkType());
            json.put("customEventClassName", adResponse.getCustomEventClassName());
            json.put("url", adResponse.getUrl());
            // The image and video URL lists are copied into JSON arrays, so the text shows them as
            // arrays.
            json.put("imageUrls", new JSONArray(adResponse.getImage_urls()));
            json.put("videoUrls", new JSONArray(adResponse.getVideo_urls()));
        } catch (Exception e) {
            ReportManager.logError("adResponseToJson error:" + e);
        }
        return json.toString();
    }

    public static void logLoadStart(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        ReportManager.reportWebViewEvent(adResponse, new WebViewEvent(null, null), "WebViewLoadStart");
    }

    /**
     * loadingTime fills the event's first slot and error its second; start and reload events carry
     * neither.
     */
    public static void logLoadFinished(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String loadingTime) {
        ReportManager.reportWebViewEvent(adResponse, new WebViewEvent(loadingTime, null), "WebViewLoadFinish");
    }

    public static void logLoadFailed(String adType, String adUnitId, String gameEntry, AdResponse adResponse, String loadingTime, String error) {
        ReportManager.reportWebViewEvent(adResponse, new WebViewEvent(loadingTime, error), "WebViewLoadFailed");
    }

    public static void logReload(String adType, String adUnitId, String gameEntry, AdResponse adResponse) {
        ReportManager.reportWebViewEvent(adResponse, new WebViewEvent(null, null), "WebViewReload");
    }
}
