/*
 * Fetches reward-video ads from the host given by BraneLinSDK.getAdsHost() and sends click and
 * event reports there, all through the Volley queue from Networking. init must run first: without
 * the application context, loadAd fails with error 100010 and reports are dropped. Each fetched ad
 * is recorded against its placement in placements, so cacheAd can later park it under the right
 * key for loadAd to take back. setCurrentAd marks the ad in use so that loadAd will not return it
 * from that park.
 */
package com.valderia.ads.adserver.loader;

import android.content.Context;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.base.id.Puid;
import com.branelin.BraneLinSDK;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.lansania.network.Networking;
import com.valderia.ads.MobileAdSdk;
import com.valderia.ads.common.LManager;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Client of the own ad server on the ad host: POST /ad/load gives one ad (with its VAST),
 * /ad/click and /ad/event take the reports. An ad whose video is already cached is kept per
 * placement and handed out again, unless it is the ad in use, before a new one is fetched.
 */
public class AdLoader {
    /**
     * Eager singleton; trackEvent is static and reaches the loader's state through this field.
     */
    private static final AdLoader instance = new AdLoader();
    /**
     * Null until init runs. baseBody then sends an empty puid and package, and both network paths
     * refuse to send.
     */
    private static Context appContext;

    private AdInfo currentAd;
    private final Map<String, AdInfo> cachedAds = new HashMap<>();
    /**
     * AdInfo defines no equals or hashCode, so lookups here match only the exact object that
     * loadAd returned, not a copy with the same content.
     */
    private final Map<AdInfo, String> placements = new HashMap<>();

    public static AdLoader getInstance() {
        return instance;
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
    }

    public void loadAd(final String placementId, final BranelinSDKCallback<AdInfo> callback) {
        AdInfo cached;
        synchronized (cachedAds) {
            // remove, not get, so a parked ad is handed out at most once. If it is the current ad
            // it is simply dropped: with ad A parked for "reward" and also current, A is discarded
            // and a new request goes out.
            cached = cachedAds.remove(placementId);
        }
        if (cached != null && cached != currentAd) {
            callback.success(cached);
            return;
        }
        String host = BraneLinSDK.getAdsHost();
        // Checked before any body is built, so a missing host or context fails synchronously
        // through the callback without touching the network.
        if (host == null || host.isEmpty() || appContext == null) {
            callback.failure(BranelinSDKError.newBuilder(100010).setClientMessage("ads host not set")
                    .setErrorDomain(BranelinSDKError.ErrorDomain.CLIENT_DOMAIN).build());
            return;
        }
        JSONObject body = baseBody(placementId, null);
        JsonObjectRequest request = new JsonObjectRequest(host + "/ad/load", body, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                JSONObject state = response.optJSONObject("state");
                // A missing state object or code becomes -1. A body without state therefore takes
                // the failure path, and -1 shows up as the domain code.
                int code = state == null ? -1 : state.optInt("code", -1);
                JSONObject data = response.optJSONObject("data");
                if (code != 0 || data == null) {
                    callback.failure(BranelinSDKError.newBuilder(100010).setDomainCode(code)
                            .setDomainMessage(state == null ? "no state" : state.optString("msg"))
                            .setErrorDomain(BranelinSDKError.ErrorDomain.SERVER_DOMAIN).build());
                    return;
                }
                AdInfo info = new AdInfo(data);
                // Remembers which placement produced this object, so that cacheAd can later key it
                // without the caller passing the placement again.
                placements.put(info, placementId);
                callback.success(info);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // -1 when Volley got no HTTP response at all, as with a timeout or no connection.
                // Otherwise it is the HTTP status.
                int status = error.networkResponse == null ? -1 : error.networkResponse.statusCode;
                callback.failure(BranelinSDKError.newBuilder(100010).setDomainCode(status)
                        .setDomainMessage(String.valueOf(error.getMessage()))
                        .setErrorDomain(BranelinSDKError.ErrorDomain.SERVER_DOMAIN).setException(error).build());
            }
        });
        Networking.getRequestQueue(appContext).add(request);
    }

    public void setCurrentAd(AdInfo info) {
        currentAd = info;
    }

    public void cacheAd(AdInfo info) {
        if (info == null) {
            return;
        }
        synchronized (cachedAds) {
            // Replaces any ad already parked for that placement. An ad this loader never fetched
            // has no placement and is parked under an empty id, so only a loadAd with that same
            // empty id picks it up.
            cachedAds.put(findPlacement(info), info);
        }
    }

    public void reportClick(String placementId, AdInfo info) {
        post("/ad/click", baseBody(placementId, info));
    }

    /**
     * Adds the event name to the shared base body. If that put fails, the failure is logged and
     * the body is still sent without the event.
     */
    public static void trackEvent(String event, String placementId, AdInfo info) {
        JSONObject body = instance.baseBody(placementId, info);
        try {
            body.put("event", event);
        } catch (Exception e) {
            LManager.elog("trackEvent:" + e);
        }
        instance.post("/ad/event", body);
    }

    private String findPlacement(AdInfo info) {
        String placementId = placements.get(info);
        return placementId == null ? "" : placementId;
    }

    /**
     * Fields are put in order. If one put throws, the body keeps the fields added before it and is
     * returned anyway. With no adId given, the adId key is left out rather than sent empty.
     */
    private JSONObject baseBody(String placementId, AdInfo info) {
        JSONObject body = new JSONObject();
        try {
            body.put("placementId", placementId);
            body.put("puid", appContext == null ? "" : Puid.getPuid(appContext));
            body.put("package", appContext == null ? "" : appContext.getPackageName());
            body.put("sdkVersion", MobileAdSdk.getVersion());
            body.put("os", "ANDROID");
            if (info != null) {
                body.put("adId", info.getAdId());
            }
        } catch (Exception e) {
            LManager.elog("AdLoader body:" + e);
        }
        return body;
    }

    /**
     * Fire-and-forget: the response body is ignored and errors are only logged. With no host or
     * context, nothing is queued and the caller is not told.
     */
    private void post(String path, JSONObject body) {
        String host = BraneLinSDK.getAdsHost();
        if (host == null || host.isEmpty() || appContext == null) {
            return;
        }
        Networking.getRequestQueue(appContext).add(new JsonObjectRequest(host + path, body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        LManager.elog("AdLoader " + error);
                    }
                }));
    }
}
