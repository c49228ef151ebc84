/*
 * Turns ad lifecycle callbacks (start load, network return, success, failure, start play, finish,
 * click, close, adapter and web-view errors) into parameter maps and passes them to JMData.onEvent
 * through sendEvent. Most events start from getBaseParamsMap. Responses whose raw network type is
 * "max" or "mmediation" instead get a small map keyed by the response's own ad unit id. Static
 * maps keyed by ad unit id carry state between callbacks: LansaniaStartLoadAd records the request
 * uuid, start time and type and resets the counters, deliverResponse and deliverAdapterError add
 * to them, and the result and play handlers read them back. Network names, placement ids and
 * prices are taken from each AdResponse by getNetworkType, getPlacementId and
 * getPriceFromAdResponse.
 */
package com.galvono;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.util.Size;

import com.base.device.FingerInfo;
import com.base.log.JMData;
import com.lansania.common.ClientMetadata;
import com.lansania.common.DefaultAdapterClasses;
import com.lansania.common.LansaNia;
import com.lansania.common.util.Json;
import com.lansania.interact.WebViewEvent;
import com.lansania.mobileads.LansaNiaError;
import com.lansania.network.AdResponse;
import com.branelin.BranelinAdInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LManager {
    /**
     * Package name of the host app, set from the context in setUpBaseParams.
     */
    public static String pn;
    public static String TAG = "LManager";
    /**
     * Held weakly so this static field does not keep the context alive; getContext can therefore
     * return null once it has been collected or before setUpBaseParams ran.
     */
    public static WeakReference<Context> mContextRef;
    /**
     * Last value built by getAdInfo, returned again when getAdInfo is called with a null response.
     */
    private static BranelinAdInfo branelinAdInfo;
    public static String SdkVersion = "3.1.25";
    /**
     * Optional user id sent as "uid" by getBaseParamsMap; the empty default means no uid key is
     * added.
     */
    public static String currentUid = "";
    public static String currentPuid = "";
    public static String appVersionName = "1";
    public static String appVersionCode = "1";
    public static String cgi;
    public static Map<String, String> customMap;
    /**
     * Guards getAdConfigFromServer so JDAdMasterManager.init is attempted at most once per
     * process.
     */
    public static Boolean hadInit = false;
    /**
     * Gates elog and ilog (and so oklog); the Log.i/Log.e calls made directly elsewhere in this
     * class ignore it.
     */
    public static boolean showLoadingLog;
    /**
     * Ad unit id to ad type, filled at each start load by setAduitType.
     */
    public static HashMap<String, String> map_adUnitType = new HashMap<>();
    /**
     * Counts start-load events in this process, even those with a null response. Reported as
     * adunitNumber by LansaniaBatchLoadFinish.
     */
    public static long totalLoad = 0;
    /**
     * Set after the first successful batch-load-finish event so LansaniaBatchLoadFinish sends only
     * once per process.
     */
    private static boolean hadSendBatchLoadFinish = false;
    /**
     * Ad unit id to the uuid of its latest load request, written by LansaniaStartLoadAd and read
     * back by the result handlers as adLoadingId and as the key into mapAdapterError.
     */
    static HashMap<String, String> map_network_request_uuid = new HashMap<>();
    /**
     * Ad unit id to the System.currentTimeMillis() of its latest start load, used by GET_Time_COST
     * to compute loadingTime.
     */
    static HashMap<String, Long> map_adunit_ts_startLoad = new HashMap<>();
    /**
     * Ad unit id to whether the current ad finished playing: cleared at start load, set by
     * LansaNiaFinishPlayAd, reported and then cleared by closePlayAd.
     */
    static HashMap<String, Boolean> map_mark_video_play_finish = new HashMap<>();
    /**
     * Ad unit id to how many responses deliverResponse has seen since the last start load,
     * reported as waterfallLevel.
     */
    static HashMap<String, Integer> map_water_fall = new HashMap<>();

    /**
     * Request uuid to the JSON objects delivered by deliverAdapterError for that request, appended
     * in arrival order.
     */
    public static HashMap<String, JSONArray> mapAdapterError = new HashMap<>();

    // Logs line by line, splitting lines longer than 4000 chars into chunks
    public static void oklog(String msg) {
        try {
            // i is the start of the text not yet logged. For "ab\ncd" the first pass logs "ab",
            // ends with i at the newline (2), the closing i++ skips it, and the next pass logs
            // "cd".
            int i = 0;
            int length = msg.length();
            while (i < length) {
                int newline = msg.indexOf('\n', i);
                if (newline == -1) {
                    newline = length;
                }
                // A line longer than 4000 characters is logged in pieces: a 9000-character line
                // gives chunks of 4000, 4000 and 1000. The do-while runs at least once, so an
                // empty line between two newlines is logged as an empty string.
                do {
                    int end = Math.min(newline, i + 4000);
                    String sub = msg.substring(i, end);
                    ilog(sub);
                    i = end;
                } while (i < newline);
                i++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the package's version code as text, or "1" when the package manager cannot find the
     * package.
     */
    public static String getVersionCode(Context context) {
        String verCode = "1";

        PackageManager packageManager = context.getPackageManager();
        PackageInfo packageInfo;
        try {
            packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            verCode = packageInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return verCode;
    }

    /**
     * Error-level log under TAG, written only while showLoadingLog is true; any exception from
     * logging is printed and swallowed.
     */
    public static void elog(String msg) {
        try {
            if (showLoadingLog) {
                Log.e(TAG, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void ilog(String msg) {
        try {
            if (showLoadingLog) {
                Log.i(TAG, msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a fresh map on each call, so callers may add keys without affecting other events. The
     * rule, road and model names from JDAdMasterManager are included only when non-null, and uid
     * only when currentUid is non-empty.
     */
    public static Map<String, Object> getBaseParamsMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("SdkVersion", SdkVersion);
        map.put("os", "ANDROID");
        map.put("version", appVersionName);
        if (null != JDAdMasterManager.ruleName) {
            map.put("ruleName", JDAdMasterManager.ruleName);
        }
        if (null != JDAdMasterManager.roadName) {
            map.put("roadName", JDAdMasterManager.roadName);
        }
        if (null != JDAdMasterManager.adModelName) {
            map.put("adModelName", JDAdMasterManager.adModelName);
        }
        if ((currentUid != null) && (currentUid.length() != 0)) {
            map.put("uid", currentUid);
        }
        return map;
    }

    /**
     * Adds adUnitId and adType to the base map, each only when non-null and non-empty.
     */
    public static Map<String, Object> getBaseParamsMapWithAdUnitAndAdtype(String adUnitId, String adType) {
        Map<String, Object> map = getBaseParamsMap();
        if ((adUnitId != null) && adUnitId.length() > 0) {
            map.put("adUnitId", adUnitId);
        }
        if ((adType != null) && adType.length() > 0) {
            map.put("adType", adType);
        }
        return map;
    }

    public static String getSdkVersion() {
        return SdkVersion;
    }

    /**
     * Returns null when no context was stored or the weakly held one has been collected.
     */
    public static Context getContext() {

        Context context = null;
        if (mContextRef != null) {
            context = mContextRef.get();
        }
        return context;
    }

    /**
     * Unlike setCurrentUid, null or empty ids are ignored and the previous uid is kept.
     */
    public static void setUserId(String uid) {
        if ((uid != null) && uid.length() > 0) {
            currentUid = uid;
        }
    }

    /**
     * Stores the base parameters first, then starts the mediation config load, so the stored
     * values are in place before JDAdMasterManager.init runs.
     */
    public static void setUpLogger(Context context, String puid, String cgi, Map<String, String> customMap) {
        setUpBaseParams(context, puid, cgi, customMap);
        getAdConfigFromServer(context);
    }

    /**
     * Records app version name and code, the weak context, cgi, puid (only if non-empty) and the
     * custom map. The custom map is stored as the given reference.
     */
    public static void setUpBaseParams(Context context, String puid, String cgi, Map<String, String> data) {
        try {
            appVersionName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        appVersionCode = getVersionCode(context);
        Log.i(TAG, "setUpBaseParams-puid:" + puid);
        if (null == context) {
            elog("setUpBaseParams-mContext:is null");
        } else {
            // Only a non-null context replaces the stored reference, so a null argument leaves any
            // earlier context in place.
            mContextRef = new WeakReference<>(context);
            ilog("setUpBaseParams-mContext:not null");
        }
        LManager.cgi = cgi;
        if ((puid != null) && puid.length() > 0) {
            currentPuid = puid;
        }
        customMap = data;
        pn = context.getPackageName();
    }

    /**
     * Initialises JDAdMasterManager once; later calls do nothing, even when the first init threw.
     */
    public static void getAdConfigFromServer(Context context) {
        if (hadInit == false) {
            // The flag is set before init runs, so a failed init is not retried by later calls.
            hadInit = true;
            try {
                JDAdMasterManager.init(context);
            } catch (Exception e) {
                elog("classJDAdManager init error");
                e.printStackTrace();
            }
        }
    }

    /**
     * Loads the named class by reflection, constructs it with the context and calls its
     * getUid(Context). Any failure along the way (class absent, method missing, wrong return type)
     * is caught and "unknow" is returned.
     */
    public static String getPuid(Context context) {
        try {
            String claName = "com.jdtech.jmdata.common.model.FingerInfo";
            Class<?> cla = Class.forName(claName);
            Object ser = cla.getConstructor(Context.class).newInstance(context);
            String puid = (String) cla.getMethod("getUid", Context.class).invoke(ser, context);

            Log.e("LManager", "getPuid From base:" + puid);
            return puid;
        } catch (Exception e) {

            Log.e("LManager", "getPuid--ERROR");
            return "unknow";
        }
    }

    /**
     * Sets the puid without the non-empty check used in setUpBaseParams, so null or "" are stored
     * as given.
     */
    public static void injectPuid(String puid) {
        currentPuid = puid;
    }

    /**
     * Recreates the map if it was set to null, then records or overwrites the type for this unit.
     */
    public static void setAduitType(String adUnitID, String type) {
        if (map_adUnitType == null) {
            map_adUnitType = new HashMap<String, String>();
        }
        map_adUnitType.put(adUnitID, type);
    }

    /**
     * Returns null for a unit never passed to setAduitType; "unknow" comes back only if the lookup
     * itself throws.
     */
    public static String getAdunitType(String adUnitID) {
        String type = "unknow";

        try {
            type = map_adUnitType.get(adUnitID);
        } catch (Exception e) {
        }

        return type;
    }

    public static void setCurrentPuid(String puid) {
        currentPuid = puid;
    }

    public static void setCurrentUid(String uid) {
        currentUid = uid;
    }

    /**
     * Sends the init event with only the base parameters; the event name is whatever
     * DefaultAdapterClasses.RHub returns for the label.
     */
    public static void LansaniaInit() {

        try {
            Log.i(TAG, "LansaniaInit");
            String key = DefaultAdapterClasses.RHub("myhubInit");
            sendEvent(key, getBaseParamsMap());
        } catch (Exception e) {
            Log.i(TAG, "LansaniaInit===ERR");
        }

    }

    /**
     * The log line reads the advertising id from FingerInfo for the current context; if that
     * throws, the catch also skips the event.
     */
    public static void LansaniaInitSucc() {

        try {
            Log.i(TAG, "LansaniaInitSucc===idfa:" + FingerInfo.getFinger(getContext()).getIdfa());
            String key = DefaultAdapterClasses.RHub("myhubInitSucc");
            sendEvent(key, getBaseParamsMap());
        } catch (Exception e) {
            Log.i(TAG, "LansaniaInitSucc===ERR");
        }

    }

    /**
     * Adds the pair only when both key and value are non-null and not blank after trimming; the
     * value itself is stored untrimmed. Callers use this to keep absent fields out of events, and
     * a later call with the same key replaces an earlier value only when the new value is
     * non-blank.
     */
    private static void CheckNotNullAndAddToMap(String key, String vlue, Map setMap) {

        if ((key != null) && (vlue != null) && (key.trim().length() > 0) && (vlue.trim().length() > 0)) {

            setMap.put(key, vlue);
        }
    }

    /**
     * Reports a web-view event of an interact ad under the name built from "myhub" plus type.
     * There is no catch here, so a null response or params, or a failure in sendEvent, reaches the
     * caller.
     */
    public static void interactAdWebViewSendEvent(AdResponse mAdResponse, WebViewEvent params, String type) {
        String adUnitId = mAdResponse.getAdUnitId();
        String adtype = mAdResponse.getAdType();
        String gameEntry = mAdResponse.getGameEntry();
        String url = mAdResponse.getUrl();
        String video = mAdResponse.getVideoUrl();

        // Web-view fields are copied only when non-blank; isPreloading is always put since it is a
        // primitive.
        Map<String, Object> map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adtype);

        String adSource = getNetworkType(mAdResponse);
        String placemenId = getPlacementId(mAdResponse);

        String loadingTime = params.getLoadingTime();
        String errorMsg = params.getErrorMsg();
        String navigationURL = params.getNavigationURL();
        String navigationType = params.getNavigationType();
        String navDuration = params.getNavDuration();
        String httpCode = params.getHttpCode();
        String navSession = params.getNavSession();
        boolean isPreloading = params.isPreloading();
        try {
            // The cached placement price is put as returned, even when null, since it goes through
            // map.put rather than CheckNotNullAndAddToMap.
            Object placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnitId);
            map.put("placementPrice", placementPrice);
        } catch (Exception e) {
            e.printStackTrace();
        }


        CheckNotNullAndAddToMap("puid", currentPuid, map);
        CheckNotNullAndAddToMap("AdEntrance", gameEntry, map);
        CheckNotNullAndAddToMap("adSource", adSource, map);
        CheckNotNullAndAddToMap("adPlacementId", placemenId, map);

        CheckNotNullAndAddToMap("url", url, map);
        CheckNotNullAndAddToMap("video", video, map);

        CheckNotNullAndAddToMap("loadingTime", loadingTime, map);
        CheckNotNullAndAddToMap("reason", errorMsg, map);
        CheckNotNullAndAddToMap("navigationURL", navigationURL, map);
        CheckNotNullAndAddToMap("navigationType", navigationType, map);
        CheckNotNullAndAddToMap("navDuration", navDuration, map);
        CheckNotNullAndAddToMap("httpCode", httpCode, map);
        CheckNotNullAndAddToMap("navSession", navSession, map);

        map.put("isPreloading", isPreloading);

        // For example type "PageFinish" gives the label "myhubPageFinish", which RHub turns into
        // the event name.
        String key = DefaultAdapterClasses.RHub("myhub" + type);
        sendEvent(key, map);
    }

    /**
     * Sends the start-play event and moves the unit's queue entry to AD_STATUS_SHOWING. Prices
     * come from the click tracking URL, and interact ad types also add their URL, video and entry.
     */
    public static void LansaniaStartPlayAd(String adType, String adUnitId, String gameEntry, AdResponse mAdResponse) {
        ilog("LansaniaStartPlayAd adType:" + adType);
        try {
            Map<String, Object> map = new HashMap<>();
            String adEntrance = gameEntry;
            // For reward ads the entrance comes from JDAdMasterManager's reference map for this
            // unit rather than from the gameEntry argument.
            if (adType.equals(AD_TYPE_VIDEO)) {
                adEntrance = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
            }

            // Mediated responses ("max", "mmediation") get a map without the base parameters,
            // using the response's own ad unit id and price; every other network starts from the
            // base map plus the cached placement price.
            if ("max".equals(mAdResponse.getNetworkType()) || "mmediation".equals(mAdResponse.getNetworkType())) {
                CheckNotNullAndAddToMap("adUnitId", mAdResponse.getmAdUnitId(), map);
                CheckNotNullAndAddToMap("adType", adType, map);
                CheckNotNullAndAddToMap("mediation", mAdResponse.getNetworkType(), map);
                CheckNotNullAndAddToMap("placementPrice", mAdResponse.getPlacementPrice(), map);
            } else {
                map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
                try {
                    Object placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnitId);

                    map.put("placementPrice", placementPrice);
                } catch (Exception e) {
                    Log.e(TAG, "LansaniaStartPlayAd---ERROR");
                    e.printStackTrace();
                }
            }

            String adSource = getNetworkType(mAdResponse);
            String placemenId = getPlacementId(mAdResponse);
            // Each price is parsed from the click tracking URL; a missing price leaves the key out
            // of the map.
            String bidprice = getPriceFromAdResponse(mAdResponse, "bid_price");
            String chargeprice = getPriceFromAdResponse(mAdResponse, "charge_price");
            String ascprice = getPriceFromAdResponse(mAdResponse, "asc_price");


            CheckNotNullAndAddToMap("bidPrice", bidprice, map);
            CheckNotNullAndAddToMap("chargePrice", chargeprice, map);
            CheckNotNullAndAddToMap("ascPrice", ascprice, map);

            CheckNotNullAndAddToMap("AdEntrance", adEntrance, map);
            CheckNotNullAndAddToMap("adSource", adSource, map);
            CheckNotNullAndAddToMap("adPlacementId", placemenId, map);

            // Adds creative and campaign fields only when the source is "jmopub".
            AddJMopubDataToMap(mAdResponse, map);

            try {
                // Attaches JDAdMasterManager's cache status for this unit, entry and type as a
                // nested map.
                Map cacheMap = JDAdMasterManager.getCacheStatus(adUnitId, gameEntry, adType);
                map.put("cacheStatus", cacheMap);
                Set<Map.Entry<String, String>> entry = cacheMap.entrySet();
                for (Map.Entry<String, String> en : entry) {
                }
            } catch (Exception e) {
                Log.e(TAG, "LansaniaStartPlayAd---ERROR");
                e.printStackTrace();
            }

            try {
                // Runs after the map is built; a failure here is logged and the event is still
                // sent.
                JDAdMasterManager.ModifyAdsQueue(adUnitId, JDAdStatus.AD_STATUS_SHOWING, getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("onRewardedVideoStarted---err---video");
            }

            // "interact" falls through to the other two cases. For these types AdEntrance is set
            // again from the response's game entry, replacing the earlier value when non-blank.
            // Other ad types match no case.
            switch (mAdResponse.getAdType()) {
                case "interact":

                case "videoInteract":
                case "imageInteract":
                    CheckNotNullAndAddToMap("AdEntrance", mAdResponse.getGameEntry(), map);
                    CheckNotNullAndAddToMap("url", mAdResponse.getUrl(), map);
                    CheckNotNullAndAddToMap("video", mAdResponse.getVideoUrl(), map);
                    Log.d(TAG, "LansaniaStartPlayAd videoUrl:" + mAdResponse.getVideoUrl());
                    break;

            }

            String key = DefaultAdapterClasses.RHub("myhubStartPlayAd");

            sendEvent(key, map);

            Log.i(TAG, "LansaniaStartPlayAd-------AdEntrance==" + adEntrance + "===adType:" + adType + "===adUnit:" + adUnitId + "===adSource:" + getNetworkType(mAdResponse) + "======adPlacementId:" + getPlacementId(mAdResponse) + "===chargePrice:" + chargeprice);


        } catch (Exception e) {
            Log.i(TAG, "LansaniaStartPlayAd===ERR");
        }

    }

    /**
     * Single exit point for every event in this class; all handlers build their map and hand it
     * here with the RHub-derived name.
     */
    public static void sendEvent(String key, Map map) {
        JMData.onEvent(key, map);

    }

    /**
     * Marks the unit's queue entry ready to click or close and sets its play-finish flag before
     * sending the finish event, so a later closePlayAd reports isFinish true.
     */
    public static void LansaNiaFinishPlayAd(String adType, String adUnitId, String gameEntry, AdResponse mAdResponse) {
        ilog("LansaNiaFinishPlayAd mAdResponse:" + mAdResponse.toString());
        try {
            if (adType.equals(AD_TYPE_VIDEO)) {
                gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
            }
            try {
                // The ad stays in the queue in the click-or-close state after playback ends.
                JDAdMasterManager.ModifyAdsQueue(adUnitId, JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("ModifyAdsQueue---Error---onRewardedVideoCompleted");
            }
            // Set here, read and then cleared by closePlayAd.
            mark_video_play_finish(adUnitId, true);
            Map<String, Object> map = new HashMap<>();

            // Same map choice as in LansaniaStartPlayAd: mediated responses skip the base
            // parameters.
            if ("max".equals(mAdResponse.getNetworkType()) || "mmediation".equals(mAdResponse.getNetworkType())) {
                CheckNotNullAndAddToMap("adUnitId", mAdResponse.getmAdUnitId(), map);
                CheckNotNullAndAddToMap("adType", adType, map);
                CheckNotNullAndAddToMap("mediation", mAdResponse.getNetworkType(), map);
                CheckNotNullAndAddToMap("placementPrice", mAdResponse.getPlacementPrice(), map);
            } else {
                map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
                try {
                    Object placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnitId);

                    map.put("placementPrice", placementPrice);
                } catch (Exception e) {
                    elog("LansaniaFinishPlayAd--get place error");
                }
            }


            String adSource = getNetworkType(mAdResponse);
            String placemenId = getPlacementId(mAdResponse);
            String mpprice = getMpPrice(mAdResponse);
            String bidprice = getPriceFromAdResponse(mAdResponse, "bid_price");
            String chargeprice = getPriceFromAdResponse(mAdResponse, "charge_price");
            String ascprice = getPriceFromAdResponse(mAdResponse, "asc_price");

            CheckNotNullAndAddToMap("bidPrice", bidprice, map);
            CheckNotNullAndAddToMap("chargePrice", chargeprice, map);
            CheckNotNullAndAddToMap("ascPrice", ascprice, map);

            CheckNotNullAndAddToMap("MpPrice", mpprice, map);
            CheckNotNullAndAddToMap("AdEntrance", gameEntry, map);
            CheckNotNullAndAddToMap("adSource", adSource, map);
            CheckNotNullAndAddToMap("adPlacementId", placemenId, map);

            AddJMopubDataToMap(mAdResponse, map);

            // Only "videoInteract" adds URL and video here; AdEntrance is then taken from the
            // response when non-blank.
            if ("videoInteract".equals(mAdResponse.getAdType())) {
                CheckNotNullAndAddToMap("AdEntrance", mAdResponse.getGameEntry(), map);
                CheckNotNullAndAddToMap("url", mAdResponse.getUrl(), map);
                CheckNotNullAndAddToMap("video", mAdResponse.getVideoUrl(), map);
                Log.e(TAG, "LansaniaFinishPlayAd videoUrl:" + mAdResponse.getVideoUrl());
            }
            String key = DefaultAdapterClasses.RHub("myhubFinishPlayAd");

            sendEvent(key, map);

            Log.i(TAG, "LansaniaFinishPlayAd-------AdEntrance==" + gameEntry + "===adType:" + adType + "===adUnit:" + adUnitId + "===adSource:" + getNetworkType(mAdResponse) + "===chargePrice:" + chargeprice + "===adPlacementId:" + getPlacementId(mAdResponse));
        } catch (Exception e) {
            Log.i(TAG, "LansaniaFinishPlayAd===ERR");
        }

    }

    /**
     * Marks the queue entry closed, then sends the close event with isFinish showing whether
     * LansaNiaFinishPlayAd ran for this unit since the last start load or close.
     */
    public static void closePlayAd(String adType, String adUnitId, String gameEntry, AdResponse mAdResponse) {
        ilog("closePlayAd mAdResponse:" + mAdResponse.toString());
        try {
            if (adType.equals(AD_TYPE_VIDEO)) {
                gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
            }

            try {
                // Status is updated before the event; a failure is logged and the event still goes
                // out.
                JDAdMasterManager.ModifyAdsQueue(adUnitId, JDAdStatus.AD_STATUS_CLOSE_ADD, getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("ModifyAdsQueue---err---video");
            }

            Map<String, Object> map = new HashMap<>();

            if ("max".equals(mAdResponse.getNetworkType()) || "mmediation".equals(mAdResponse.getNetworkType())) {
                CheckNotNullAndAddToMap("adUnitId", mAdResponse.getmAdUnitId(), map);
                CheckNotNullAndAddToMap("adType", adType, map);
                CheckNotNullAndAddToMap("mediation", mAdResponse.getNetworkType(), map);
                CheckNotNullAndAddToMap("placementPrice", mAdResponse.getPlacementPrice(), map);
            } else {
                map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
                try {
                    Object placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnitId);

                    map.put("placementPrice", placementPrice);
                } catch (Exception e) {
                    elog("closePlayAd--get place error");
                }
            }

            String adSource = getNetworkType(mAdResponse);
            String placemenId = getPlacementId(mAdResponse);
            String mpprice = getMpPrice(mAdResponse);
            // Read before the flag is cleared below. A unit never marked yields null, which is put
            // as isFinish unchanged.
            Boolean isfinish = id_video_play_finish(adUnitId);
            String bidprice = getPriceFromAdResponse(mAdResponse, "bid_price");
            String chargeprice = getPriceFromAdResponse(mAdResponse, "charge_price");
            String ascprice = getPriceFromAdResponse(mAdResponse, "asc_price");

            CheckNotNullAndAddToMap("bidPrice", bidprice, map);
            CheckNotNullAndAddToMap("chargePrice", chargeprice, map);
            CheckNotNullAndAddToMap("ascPrice", ascprice, map);

            CheckNotNullAndAddToMap("AdEntrance", gameEntry, map);
            CheckNotNullAndAddToMap("MpPrice", mpprice, map);
            CheckNotNullAndAddToMap("adSource", adSource, map);
            CheckNotNullAndAddToMap("adPlacementId", placemenId, map);

            // Put directly, so isFinish appears in the event even when the flag is null.
            map.put("isFinish", isfinish);
            AddJMopubDataToMap(mAdResponse, map);
            CheckNotNullAndAddToMap("url", mAdResponse.getUrl(), map);
            CheckNotNullAndAddToMap("video", mAdResponse.getVideoUrl(), map);
            String key = DefaultAdapterClasses.RHub("myhubClosePlayAd");

            sendEvent(key, map);

            // Cleared after sending so a later close without a new finish reports false.
            mark_video_play_finish(adUnitId, false);

        } catch (Exception e) {
            Log.i(TAG, "closePlayAd===ERR");
        }

    }

    /**
     * Sends the click event; the queue entry stays in the ready-to-click-or-close state used after
     * playback.
     */
    public static void LansaNiaClickAd(String adType, String adUnitId, String gameEntry, AdResponse mAdResponse) {

        try {
            if (adType.equals(AD_TYPE_VIDEO)) {
                gameEntry = JDAdMasterManager.getEntryFromTemReferenceMap(adUnitId);
            }

            try {
                // Same status as LansaNiaFinishPlayAd, so a click does not move the ad out of that
                // state.
                JDAdMasterManager.ModifyAdsQueue(adUnitId, JDAdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getPlacementId(mAdResponse));
            } catch (Exception e) {
                elog("LansaniaClickAd---err---video");
            }

            Map<String, Object> map = new HashMap<>();

            if ("max".equals(mAdResponse.getNetworkType()) || "mmediation".equals(mAdResponse.getNetworkType())) {
                CheckNotNullAndAddToMap("adUnitId", mAdResponse.getmAdUnitId(), map);
                CheckNotNullAndAddToMap("adType", adType, map);
                CheckNotNullAndAddToMap("mediation", mAdResponse.getNetworkType(), map);
                CheckNotNullAndAddToMap("placementPrice", mAdResponse.getPlacementPrice(), map);
            } else {
                map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
                try {
                    Object placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnitId);

                    map.put("placementPrice", placementPrice);
                } catch (Exception e) {
                    elog("LansaniaClickAd--get place error");
                }
            }

            String adSource = getNetworkType(mAdResponse);
            String placemenId = getPlacementId(mAdResponse);
            String mpprice = getMpPrice(mAdResponse);
            String bidprice = getPriceFromAdResponse(mAdResponse, "bid_price");
            String chargeprice = getPriceFromAdResponse(mAdResponse, "charge_price");
            String ascprice = getPriceFromAdResponse(mAdResponse, "asc_price");

            CheckNotNullAndAddToMap("bidPrice", bidprice, map);
            CheckNotNullAndAddToMap("chargePrice", chargeprice, map);
            CheckNotNullAndAddToMap("ascPrice", ascprice, map);

            CheckNotNullAndAddToMap("MpPrice", mpprice, map);
            CheckNotNullAndAddToMap("AdEntrance", gameEntry, map);
            CheckNotNullAndAddToMap("adSource", adSource, map);
            CheckNotNullAndAddToMap("adPlacementId", placemenId, map);

            AddJMopubDataToMap(mAdResponse, map);

            // Click events also carry the picture URL, which the start-play and finish events do
            // not.
            CheckNotNullAndAddToMap("url", mAdResponse.getUrl(), map);
            CheckNotNullAndAddToMap("video", mAdResponse.getVideoUrl(), map);
            CheckNotNullAndAddToMap("picture", mAdResponse.getPictureUrl(), map);
            Log.e(TAG, "LansaniaClickAd videoUrl:" + mAdResponse.getVideoUrl());
            String key = DefaultAdapterClasses.RHub("myhubClickAd");

            sendEvent(key, map);
            Log.i(TAG, "LansaniaClickAd-------AdEntrance==" + gameEntry + "===adType:" + adType + "===adUnit:" + adUnitId + "===adSource:" + getNetworkType(mAdResponse) + "===chargePrice:" + chargeprice + "===adPlacementId:" + getPlacementId(mAdResponse));
        } catch (Exception e) {
            Log.i(TAG, "LansaniaClickAd===ERR");
        }

    }

    /**
     * Starts tracking one load request for the unit: resets per-unit state and records the request
     * uuid before the start-load event is sent. LansaniaSuccLoadAd, LansaniaFailLoadAd and
     * interactFailLoadAd read that state, so this should run before them for the same unit.
     */
    public static void LansaniaStartLoadAd(String adType, String adUnitId, String uuid, AdResponse mAdResponse) {

        try {
            try {
                // Empty placement id since no network has been chosen yet.
                JDAdMasterManager.ModifyAdsQueue(adUnitId, JDAdStatus.AD_STATUS_LOAD_ING, "");
            } catch (Exception e) {
                elog("LansaniaStartLoadAd---ModifyAdsQueue---err---video");
            }
            // Order of these resets: type and start time are overwritten, the waterfall count is
            // removed so the first delivered response counts as 1, the finish flag is cleared, and
            // the uuid replaces the previous request's.
            setAduitType(adUnitId, adType);
            MarkAdUnit_TS_StartLoad(adUnitId);
            reset_count_to_map_water_fall(adUnitId);
            mark_video_play_finish(adUnitId, false);
            setCurrentNetworkRequestUUid(adUnitId, uuid);

            Map<String, Object> map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);

            CheckNotNullAndAddToMap("adLoadingId", uuid, map);

            if (mAdResponse != null) {
                CheckNotNullAndAddToMap("AdEntrance", mAdResponse.getGameEntry(), map);
                String size = null;
                try {
                    // On API 21+ Size.toString gives width "x" height, e.g. 320 and 50 become
                    // "320x50"; on older versions size is null and skipped.
                    size = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new Size(mAdResponse.getWidth(), mAdResponse.getHeight()).toString() : null;
                    CheckNotNullAndAddToMap("size", size, map);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
            totalLoad++;

            sendEvent(DefaultAdapterClasses.RHub("myhubStartLoadAd"), map);
            ilog("LansaniaStartLoadAd sendEvent:" + map);
            Log.i(TAG, String.format("LansaniaStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType, adUnitId, uuid));

        } catch (Exception e) {
            Log.i(TAG, "LansaniaStartLoadAd===ERR");
        }

    }

    /**
     * Reports which responses the server returned for this load as a list of "source-placement"
     * strings, sent with the request uuid recorded at start load.
     */
    public static void LansaniaNetReturnLoadAd(String adType, String adUnitId, List<AdResponse> emptyList) {
        try {
            int size = 0;

            List<String> aarWaterfall = new ArrayList<String>();

            if ((emptyList != null) && (emptyList.size() > 0)) {
                for (AdResponse adResponse : emptyList) {

                    String adSource = getNetworkType(adResponse);
                    String placementId = getPlacementId(adResponse);

                    // For example a facebook response with placement 123 gives "facebook-123"; two
                    // such entries send the waterfall as "[facebook-123, admob-abc]".
                    String key = adSource + "-" + placementId;

                    aarWaterfall.add(key);
                }
            }


            String uuid = getCurrentNetworkRequestUUid(adUnitId);
            Map<String, Object> map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            CheckNotNullAndAddToMap("adLoadingId", uuid, map);
            // An empty or null list still yields "[]", which is non-blank, so the waterfall key is
            // always present.
            CheckNotNullAndAddToMap("waterfall", aarWaterfall.toString(), map);
            sendEvent(DefaultAdapterClasses.RHub("myhubNetReturnLoadAd"), map);
            size = aarWaterfall.size();
        } catch (Exception e) {
            Log.i(TAG, "LansaniaNetReturnLoadAd--Err");
        }

    }

    /**
     * Sends the load-success event with timing, waterfall depth, the winning network-placement
     * pair and any adapter failures collected for this request.
     */
    public static void LansaniaSuccLoadAd(String adType, String adUnitId, AdResponse mAdResponse) {

        try {
            // A null response marks the queue entry as failed (when the unit id is non-empty) and
            // sends no event.
            if (null == mAdResponse) {
                Log.e(TAG, "LansaniaSuccLoadAd------------adUnit:" + adUnitId + "----mAdResponse is null");

                if ((adUnitId != null) && (adUnitId.length() != 0)) {
                    JDAdMasterManager.ModifyAdsQueue(adUnitId, JDAdStatus.AD_STATUS_LOAD_FAIL, "");
                }
            } else {
                try {
                    JDAdMasterManager.ModifyAdsQueue(adUnitId, JDAdStatus.AD_STATUS_LOAD_SUCCESS, getPlacementId(mAdResponse));
                } catch (Exception e) {
                    elog("LansaniaSuccLoadAd---ModifyAdsQueue---err---video");
                }

                // Elapsed milliseconds since the unit's start load, and how many responses were
                // delivered before this success; e.g. started at 1000, now 1750, after three
                // deliverResponse calls gives 750 and 3.
                Long loadingTime = GET_Time_COST(adUnitId);
                int waterfallLevel = get_count_in_map_water_fall(adUnitId);
                String loadingSucc = getNetworkType(mAdResponse) + "-" + getPlacementId(mAdResponse);
                String uuid = getCurrentNetworkRequestUUid(adUnitId);

                String adSource = getNetworkType(mAdResponse);
                String placemenId = getPlacementId(mAdResponse);

                Map<String, Object> map = new HashMap<>();
                // Mediated responses skip the base parameters and use their own ad unit id, as in
                // the play handlers.
                if ("max".equals(mAdResponse.getNetworkType()) || "mmediation".equals(mAdResponse.getNetworkType())) {
                    CheckNotNullAndAddToMap("adUnitId", mAdResponse.getmAdUnitId(), map);
                    CheckNotNullAndAddToMap("adType", adType, map);
                    CheckNotNullAndAddToMap("mediation", mAdResponse.getNetworkType(), map);
                    CheckNotNullAndAddToMap("placementPrice", mAdResponse.getPlacementPrice(), map);
                } else {
                    map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
                    try {
                        Object placementPrice = JDAdMasterManager.getAdunitIdCurrentCachePlacementPrice(adUnitId);

                        map.put("placementPrice", placementPrice);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // The unconditional put that follows keeps adLoadingId in the map even when no
                // uuid was recorded for the unit.
                CheckNotNullAndAddToMap("adLoadingId", uuid, map);
                map.put("adLoadingId", uuid);
                map.put("loadingTime", loadingTime);
                map.put("waterfallLevel", waterfallLevel);
                map.put("loadingSucc", loadingSucc);

                CheckNotNullAndAddToMap("adSource", adSource, map);
                CheckNotNullAndAddToMap("adPlacementId", placemenId, map);

                AddJMopubDataToMap(mAdResponse, map);

                try {
                    // The array comes straight from mapAdapterError, so it is the stored object
                    // rather than a copy.
                    JSONArray array = getAdapterErrString(uuid);
                    map.put("adapterFailure", array);

                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    if (adType.equals(AD_TYPE_VIDEO)) {
                        JSONArray array = getAdapterErrString(uuid);
                        map.put("adapterFailure", array);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                String url = mAdResponse.getUrl();
                String picture = mAdResponse.getPictureUrl();
                String video = mAdResponse.getVideoUrl();

                CheckNotNullAndAddToMap("url", url, map);
                CheckNotNullAndAddToMap("picture", picture, map);
                CheckNotNullAndAddToMap("video", video, map);
                ilog("LansaniaSuccLoadAd--videoInter url:" + video);
                try {
                    String size = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new Size(mAdResponse.getWidth(), mAdResponse.getHeight()).toString() : null;
                    CheckNotNullAndAddToMap("size", size, map);
                } catch (Exception e) {

                    e.printStackTrace();
                }

                // The "size" key, when present, uses the same width "x" height text as
                // LansaniaStartLoadAd.
                sendEvent(DefaultAdapterClasses.RHub("myhubSuccLoadAd"), map);
                Log.i(TAG, String.format("LansaniaSuccLoadAd adType:%-15s adSource:%-15s adUnitId:%-15s adLoadingId%-25s:", adType, getNetworkType(mAdResponse), adUnitId, uuid));
            }
        } catch (Exception e) {
            Log.e(TAG, "LansaniaSuccLoadAd===ERR");
        }

    }

    /**
     * Marks the queue entry failed and sends the failure event with loading time, waterfall depth,
     * the error text and errorStep; adapter failures are attached only for reward ads.
     */
    public static void LansaniaFailLoadAd(String adType, String adUnitId, LansaNiaError error, int errorStep) {

        try {

            try {
                JDAdMasterManager.ModifyAdsQueue(adUnitId, JDAdStatus.AD_STATUS_LOAD_FAIL, "");
            } catch (Exception e) {
                elog("ModifyAdsQueue---err---video");
            }
            // A unit with no recorded start time gives 0 here, since GET_Time_COST returns 0 when
            // it throws.
            Long loadingTime = GET_Time_COST(adUnitId);
            int waterfallLevel = get_count_in_map_water_fall(adUnitId);
            String uuid = getCurrentNetworkRequestUUid(adUnitId);

            Map<String, Object> map = getBaseParamsMapWithAdUnitAndAdtype(adUnitId, adType);
            CheckNotNullAndAddToMap("adLoadingId", uuid, map);
            map.put("adLoadingId", uuid);
            map.put("loadingTime", loadingTime);
            map.put("waterfallLevel", waterfallLevel);

            try {
                // Wrapped separately so a null error only drops the reason; the log line below
                // would then throw and be caught by the outer handler after the event was sent.
                map.put("reason", error.toString());
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            try {
                map.put("errorStep", errorStep);
            } catch (Exception e1) {
                e1.printStackTrace();
            }

            try {
                // Only reward ads carry the adapterFailure array on failure.
                if (adType.equals(AD_TYPE_VIDEO)) {
                    JSONArray array = getAdapterErrString(uuid);
                    map.put("adapterFailure", array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendEvent(DefaultAdapterClasses.RHub("myhubFailLoadAd"), map);
            Log.i(TAG, String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s", adType, adUnitId, uuid, loadingTime, error.toString()));
        } catch (Exception e) {
            Log.i(TAG, "LansaniaFailLoadAd===ERR");
        }

    }

    /**
     * Failure event for an interact ad built from its AdResponse; the event name matches
     * LansaniaFailLoadAd, and the reason text is passed in instead of taken from an error object.
     */
    public static void interactFailLoadAd(AdResponse error, String reason) {

        try {

            try {
                JDAdMasterManager.ModifyAdsQueue(error.getAdUnitId(), JDAdStatus.AD_STATUS_LOAD_FAIL, "");
            } catch (Exception e) {
                elog("ModifyAdsQueue---err---video");
            }
            Long loadingTime = GET_Time_COST(error.getAdUnitId());
            int waterfallLevel = get_count_in_map_water_fall(error.getAdUnitId());
            String uuid = getCurrentNetworkRequestUUid(error.getAdUnitId());

            // adType and adUnitId are added again below; the repeated put only replaces the same
            // value when non-blank.
            Map<String, Object> map = getBaseParamsMapWithAdUnitAndAdtype(error.getAdUnitId(), error.getAdType());
            CheckNotNullAndAddToMap("adLoadingId", uuid, map);
            CheckNotNullAndAddToMap("adType", error.getAdType(), map);
            CheckNotNullAndAddToMap("adUnitId", error.getAdUnitId(), map);
            CheckNotNullAndAddToMap("AdEntrance", error.getGameEntry(), map);
            try {
                String size = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? new Size(error.getWidth(), error.getHeight()).toString() : null;
                CheckNotNullAndAddToMap("size", size, map);
            } catch (Exception e) {

                e.printStackTrace();
            }
            map.put("adLoadingId", uuid);
            map.put("loadingTime", loadingTime);
            map.put("waterfallLevel", waterfallLevel);

            try {
                map.put("reason", reason);
            } catch (Exception e1) {
                e1.printStackTrace();
            }


            try {
                // The constant is on the left, so a null ad type simply skips the adapter
                // failures.
                if (AD_TYPE_VIDEO.equals(error.getAdType())) {
                    JSONArray array = getAdapterErrString(uuid);
                    map.put("adapterFailure", array);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            sendEvent(DefaultAdapterClasses.RHub("myhubFailLoadAd"), map);
            Log.i(TAG, String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s", error.getAdType(), error.getAdUnitId(), uuid, loadingTime, reason));
        } catch (Exception e) {
            Log.i(TAG, "LansaniaFailLoadAd===ERR");
        }

    }

    /**
     * Reports an adapter error for an interact ad with its code, message and creative URLs. There
     * is no catch, so a null response throws to the caller.
     */
    public static void interactAdapterError(AdResponse mInteractInfo, String errorMessageText, int errorcode) {
        Map<String, Object> map = getBaseParamsMapWithAdUnitAndAdtype(mInteractInfo.getAdUnitId(), mInteractInfo.getAdType());

        CheckNotNullAndAddToMap("adUnitId", mInteractInfo.getAdUnitId(), map);
        // The code is turned into text so it passes the blank check; any int, including 0, is
        // sent.
        CheckNotNullAndAddToMap("errorCode", String.valueOf(errorcode), map);
        CheckNotNullAndAddToMap("errorMsg", errorMessageText, map);
        CheckNotNullAndAddToMap("adSource", mInteractInfo.getNetworkType(), map);
        CheckNotNullAndAddToMap("url", mInteractInfo.getUrl(), map);
        CheckNotNullAndAddToMap("video", mInteractInfo.getVideoUrl(), map);
        CheckNotNullAndAddToMap("picture", mInteractInfo.getPictureUrl(), map);
        sendEvent(DefaultAdapterClasses.RHub("myhubAdapterError"), map);
    }

    /**
     * Sends one event with the time since JDAdMasterManager.FirstStartRefreshTs and the number of
     * start loads seen so far.
     */
    public static void LansaniaBatchLoadFinish() {

        try {
            // Later calls return here once an event was sent; if building or sending throws, the
            // flag stays false and the next call tries again.
            if (hadSendBatchLoadFinish) {
                return;
            }
            long orTime = System.currentTimeMillis();
            Map<String, Object> map = getBaseParamsMap();
            // For example a first refresh at 10000 and a call at 12500 reports loadingTime 2500.
            long loadingTime = orTime - JDAdMasterManager.FirstStartRefreshTs;
            map.put("loadingTime", loadingTime);
            map.put("adunitNumber", totalLoad);
            sendEvent(DefaultAdapterClasses.RHub("myhubBatchLoadFinish"), map);
            hadSendBatchLoadFinish = true;
            Log.e(TAG, "LansaniaBatchLoadFinish----------totalLoad:" + totalLoad + "-----loadingTime:" + loadingTime);
        } catch (Exception e) {
            Log.i(TAG, "LansaniaBatchLoadFinish===ERR");
        }

    }

    /**
     * Sends the config-failure event with the reason and whether cached config is used; the reason
     * is put even when null.
     */
    public static void MediationGetConfigFailed(String reason, boolean useCache) {
        try {
            Map<String, Object> map = getBaseParamsMap();
            map.put("reason", reason);
            map.put("useCache", useCache);
            sendEvent(DefaultAdapterClasses.RHub("myhubGetConfigFailed"), map);
        } catch (Exception e) {
            Log.e(TAG, "LansaniaGetConfigFailed===ERR");
        }
    }

    /**
     * Sends the config-success event with only the base parameters.
     */
    public static void MediationGetConfigSucc() {
        try {
            Map<String, Object> map = getBaseParamsMap();
            sendEvent(DefaultAdapterClasses.RHub("myhubGetConfigSucc"), map);
        } catch (Exception e) {
            Log.e(TAG, "LansaniaGetConfigFailed===ERR");
        }
    }

    /**
     * Counts one more response delivered for the unit; the count is reported as waterfallLevel by
     * the success and failure handlers and reset by the next start load.
     */
    public static void deliverResponse(AdResponse mResponse) {

        try {
            try {
                elog("deliverResponse:" + mResponse.getNetworkType() + "__adunit id:" + mResponse.getAdUnitId());
            } catch (Exception e) {

                e.printStackTrace();
            }


            // Runs even if the logging above threw; a null response makes this throw, which is
            // caught and logged.
            add_count_to_map_water_fall(mResponse.getAdUnitId());

        } catch (Exception e) {
            Log.i(TAG, "deliverResponse===ERR");

        }
    }

    /**
     * Appends one adapter failure to the list for the unit's current request, so it is attached to
     * that request's success or failure event.
     */
    public static void deliverAdapterError(String mAdUnitId, JSONObject mAdapterFailure) {
        try {
            try {
                elog("deliverAdapterError___adunitId:" + mAdUnitId + "___mAdapterFailure:" + mAdapterFailure);
            } catch (Exception e) {

                e.printStackTrace();
            }
            String uuid = getCurrentNetworkRequestUUid(mAdUnitId);
            // Without a recorded uuid (no start load for this unit) the failure is dropped and
            // only logged.
            if (uuid != null && uuid.length() > 0) {
                addAdapterError(uuid, mAdapterFailure);
            } else {
                Log.i(TAG, "deliverResponse===ERR---2,null uuid");
            }

        } catch (Exception e) {
            Log.i(TAG, "deliverResponse===ERR");

        }
    }

    /**
     * Builds the source, placement and ad unit info for a response and keeps it in the static
     * field; a null response returns the last one built, or null if none was.
     */
    public static BranelinAdInfo getAdInfo(AdResponse mAdResponse) {

        if (mAdResponse != null) {
            String adSource = getNetworkType(mAdResponse);
            String placemenId = getPlacementId(mAdResponse);
            branelinAdInfo = new BranelinAdInfo(adSource, placemenId, mAdResponse.getAdUnitId());
        }

        return branelinAdInfo;
    }

    /**
     * Derives a placement id from a network name, custom event class name and a JSON string of
     * server extras. Multi-part networks join two extras with "-", and a missing extra appears as
     * "null" by string concatenation, e.g. adcolony with appId "a1" and no zoneId gives "a1-null".
     */
    public static String getPlacementIdByClassData(String network, String customEvent, String jsonOfExtra) throws JSONException {

        Map serverExtrasMap = Json.jsonStringToMap(jsonOfExtra);
        String placementId = customEvent;
        // A network matching no case leaves the custom event class name as the id; a null network
        // makes the switch throw.
        switch (network) {
            case "admob":
                if (customEvent.contains("GooglePlayServicesRewardedVideo")) {
                    placementId = (String) serverExtrasMap.get("adunit");
                } else if (customEvent.contains("GooglePlayServicesNative")) {
                    placementId = (String) serverExtrasMap.get("adunit");
                } else if (customEvent.contains("GooglePlayServicesInterstitial")) {
                    placementId = (String) serverExtrasMap.get("adUnitID");
                } else if (customEvent.contains("GooglePlayServicesBanner")) {
                    placementId = (String) serverExtrasMap.get("adUnitID");
                } else {
                    // An admob class matching none of the four Google names gives null here, while
                    // getPlacementId gives "unknow" in the same case.
                    placementId = null;
                }
                break;
            case "toutiao":
                placementId = (String) serverExtrasMap.get("codeid");
                break;
            case "ironsource":
                String instanceId = (String) serverExtrasMap.get("instanceId");
                placementId = (String) serverExtrasMap.get("applicationKey") + "-" + instanceId;
                break;
            case "facebook":
                placementId = (String) serverExtrasMap.get("placement_id");
                break;
            case "applovin":
                placementId = (String) serverExtrasMap.get("zone_id");
                break;
            case "adcolony":
                placementId = (String) serverExtrasMap.get("appId") + "-" + (String) serverExtrasMap.get("zoneId");
                break;
            case "vungle":
                placementId = (String) serverExtrasMap.get("appId") + "-" + (String) serverExtrasMap.get("pid");
                break;
            case "unity":
                placementId = (String) serverExtrasMap.get("gameId") + "-" + (String) serverExtrasMap.get("zoneId");
                break;
            case "xiaomi":
                placementId = (String) serverExtrasMap.get("codeid") + "-" + (String) serverExtrasMap.get("appid");
                break;
            case "mtg":
                String unitIdMtg = (String) serverExtrasMap.get("codeid");
                placementId = (String) serverExtrasMap.get("appid") + "-" + unitIdMtg;
                break;
            case "gdt":
                placementId = (String) serverExtrasMap.get("codeid") + "-" + (String) serverExtrasMap.get("appid");
                break;
            case "baidu":
                placementId = (String) serverExtrasMap.get("codeid") + "-" + (String) serverExtrasMap.get("appid");
                break;
            case "tiktok":
                placementId = (String) serverExtrasMap.get("codeid");
                break;
            case "fyber":
                String spotIdFyber = (String) serverExtrasMap.get("spotid");
                placementId = (String) serverExtrasMap.get("appid") + "-" + spotIdFyber;
                break;
            case "jmopub":
                placementId = (String) serverExtrasMap.get("placementId");
                break;
            case "ks":
                placementId = (String) serverExtrasMap.get("appid") + "-" + (String) serverExtrasMap.get("codeid");
                break;
            case "amazon":
                placementId = (String) serverExtrasMap.get("appkey");
                break;
            case "mmediation":
                placementId = ((String) serverExtrasMap.get("appid")) + "-" + (String) serverExtrasMap.get("placement_id");
                break;
            case "max":
                placementId = (String) serverExtrasMap.get("placement_id");
                break;
            case "tuia":
                placementId = (String) serverExtrasMap.get("placement_id");
                break;
        }

        return placementId;
    }

    /**
     * Derives a placement id from a response: mediated responses use their sub-placement id, known
     * networks read their own server extras, and any other network falls back to the custom event
     * class name. Returns "adnull" for a null response and "error" when anything throws, such as a
     * null raw network type or null server extras.
     */
    public static String getPlacementId(AdResponse mAdResponse) {
        String placementId = "";
        String network = "";

        try {
            if (mAdResponse == null) {
                return "adnull";
            }

            network = getNetworkType(mAdResponse);

            // The raw network type is checked first because getNetworkType maps "max" and
            // "mmediation" to their sub-network names, which would otherwise route these responses
            // into the per-network branches.
            if (mAdResponse.getNetworkType().equals("max")) {
                placementId = mAdResponse.getSubPlacementId();
            } else if (mAdResponse.getNetworkType().equals("mmediation")) {
                placementId = mAdResponse.getSubPlacementId();
            } else if (network.equals("admob")) {
                if (mAdResponse.getCustomEventClassName().contains("GooglePlayServicesRewardedVideo")) {
                    placementId = (String) mAdResponse.getServerExtras().get("adunit");
                } else if (mAdResponse.getCustomEventClassName().contains("GooglePlayServicesNative")) {
                    placementId = (String) mAdResponse.getServerExtras().get("adunit");
                } else if (mAdResponse.getCustomEventClassName().contains("GooglePlayServicesInterstitial")) {
                    placementId = (String) mAdResponse.getServerExtras().get("adUnitID");
                } else if (mAdResponse.getCustomEventClassName().contains("GooglePlayServicesBanner")) {
                    placementId = (String) mAdResponse.getServerExtras().get("adUnitID");
                } else {
                    placementId = "unknow";
                }
            } else if (network.equals("toutiao")) {
                placementId = (String) mAdResponse.getServerExtras().get("codeid");
            } else if (network.equals("ironsource")) {
                String instanceId = (String) mAdResponse.getServerExtras().get("instanceId");
                placementId = (String) mAdResponse.getServerExtras().get("applicationKey") + "-" + instanceId;
            } else if (network.equals("facebook")) {
                placementId = (String) mAdResponse.getServerExtras().get("placement_id");
            } else if (network.equals("applovin")) {
                placementId = (String) mAdResponse.getServerExtras().get("zone_id");
            } else if (network.equals("adcolony")) {
                placementId = (String) mAdResponse.getServerExtras().get("appId") + "-" + (String) mAdResponse.getServerExtras().get("zoneId");
            } else if (network.equals("vungle")) {
                placementId = (String) mAdResponse.getServerExtras().get("appId") + "-" + (String) mAdResponse.getServerExtras().get("pid");
            } else if (network.equals("unity")) {
                placementId = (String) mAdResponse.getServerExtras().get("gameId") + "-" + (String) mAdResponse.getServerExtras().get("zoneId");
            } else if (network.equals("xiaomi")) {
                placementId = (String) mAdResponse.getServerExtras().get("codeid") + "-" + (String) mAdResponse.getServerExtras().get("appid");
            } else if (network.equals("mtg")) {
                String unitIdMtg = (String) mAdResponse.getServerExtras().get("codeid");
                placementId = (String) mAdResponse.getServerExtras().get("appid") + "-" + unitIdMtg;
            } else if (network.equals("gdt")) {
                placementId = (String) mAdResponse.getServerExtras().get("codeid") + "-" + (String) mAdResponse.getServerExtras().get("appid");
            } else if (network.equals("baidu")) {
                placementId = (String) mAdResponse.getServerExtras().get("codeid") + "-" + (String) mAdResponse.getServerExtras().get("appid");
            } else if (network.equals("tiktok")) {
                placementId = (String) mAdResponse.getServerExtras().get("codeid");
            } else if (network.equals("fyber")) {
                String spotIdFyber = (String) mAdResponse.getServerExtras().get("spotid");
                placementId = (String) mAdResponse.getServerExtras().get("appid") + "-" + spotIdFyber;
            } else if (network.equals("jmopub")) {
                placementId = (String) mAdResponse.getServerExtras().get("placementId");

            } else if (network.equals("ks")) {
                placementId = (String) mAdResponse.getServerExtras().get("appid") + "-" + (String) mAdResponse.getServerExtras().get("codeid");
            } else if (network.equals("amazon")) {
                placementId = (String) mAdResponse.getServerExtras().get("appkey");
            } else if (network.equals("tuia")) {
                placementId = (String) mAdResponse.getServerExtras().get("placement_id");
            } else {
                // Unlisted networks, including any custom class name returned by getNetworkType,
                // are identified by the full class name.
                placementId = mAdResponse.getCustomEventClassName();
            }

        } catch (Exception e) {
            placementId = "error";
        }

        return placementId;

    }

    /**
     * Copies the jmopub creative and campaign extras into the map, each only when non-blank; other
     * sources are left unchanged, and a failure reading the extras is printed and ignored.
     */
    private static void AddJMopubDataToMap(AdResponse mAdResponse, Map<String, Object> map) {
        String adSource = getNetworkType(mAdResponse);
        if (adSource.equals("jmopub")) {
            try {
                CheckNotNullAndAddToMap("encardId", (String) mAdResponse.getServerExtras().get("encardId"), map);
                CheckNotNullAndAddToMap("endcardName", (String) mAdResponse.getServerExtras().get("endcardName"), map);
                CheckNotNullAndAddToMap("videoId", (String) mAdResponse.getServerExtras().get("videoId"), map);
                CheckNotNullAndAddToMap("videoName", (String) mAdResponse.getServerExtras().get("videoName"), map);

                CheckNotNullAndAddToMap("campaignId", (String) mAdResponse.getServerExtras().get("campaignId"), map);
                CheckNotNullAndAddToMap("campaignName", (String) mAdResponse.getServerExtras().get("campaignName"), map);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public static final String AD_TYPE_NATIVE = "native";
    public static final String AD_TYPE_BANNER = "banner";
    public static final String AD_TYPE_SPLASH = "splash";
    /**
     * Reward ads use "reward"; several handlers compare adType against this to decide where the
     * entrance and adapter failures come from.
     */
    public static final String AD_TYPE_VIDEO = "reward";
    public static final String AD_TYPE_INSERT = "interstitial";
    public static final String AD_TYPE_INTERACT = "interact";

    /**
     * Maps an adapter class name to a network name by substring, returning "unknow" when nothing
     * matches. Checks run in order and the first match wins, so a name containing two keywords
     * takes the earlier one; the short "ks" and "max" keywords sit after the longer names.
     */
    public static String getNetworkTypeFromClassName(String className_key) {
        String network_key = "unknow";

        // LansaNia class names are matched case-sensitively against the original name
        String originalKey = className_key;
        // Lowercasing makes the matches case-insensitive, e.g.
        // "com.mopub.mobileads.FacebookRewardedVideo" matches "facebook".
        className_key = className_key.toLowerCase();

        // indexOf > 0 requires the keyword to start after the first character, as it does inside a
        // package-qualified name.
        if (className_key.indexOf("ironsource") > 0) {
            network_key = "ironsource";
        } else if (className_key.indexOf("facebook") > 0) {
            network_key = "facebook";
        } else if (className_key.indexOf("googleplayservices") > 0) {
            network_key = "admob";
        } else if (className_key.indexOf("vungle") > 0) {
            network_key = "vungle";
        } else if (className_key.indexOf("applovin") > 0) {
            network_key = "applovin";
        } else if (className_key.indexOf("adcolony") > 0) {
            network_key = "adcolony";
        } else if (className_key.indexOf("chuanshanjia") > 0) {
            network_key = "toutiao";
        } else if (className_key.indexOf("unity") > 0) {
            network_key = "unity";
        } else if (className_key.indexOf("mintegral") > 0) {
            network_key = "mtg";
        } else if (className_key.indexOf("xiaomi") > 0) {
            network_key = "xiaomi";
        } else if (className_key.indexOf("gdt") > 0) {
            network_key = "gdt";
        } else if (className_key.indexOf("baidu") > 0) {
            network_key = "baidu";
        } else if (className_key.indexOf("tiktok") > 0) {
            network_key = "tiktok";
        } else if (className_key.indexOf("fyber") > 0) {
            network_key = "fyber";
        } else if (originalKey.indexOf("LansaNiaRewardedVideo") > 0 || originalKey.indexOf("LansaNiaInterstitial") > 0) {
            network_key = "jmopub";
        } else if (className_key.indexOf("ks") > 0) {
            network_key = "ks";
        } else if (className_key.indexOf("amazon") > 0) {
            network_key = "amazon";
        } else if (className_key.indexOf("mmediation") > 0) {
            network_key = "mmediation";
        } else if (className_key.indexOf("interact") > 0) {
            network_key = "interact";
        } else if (className_key.indexOf("max") > 0) {
            network_key = "max";
        }
        return network_key;
    }

    /**
     * Normalises a response's network type. custom_native responses are resolved from the custom
     * event class name, admob_native and applovin_sdk are renamed, "max" and "mmediation" give
     * their sub-network, and anything else is returned unchanged. Returns "adnull" for a null
     * response and "error" if reading throws, including a null network type.
     */
    public static String getNetworkType(AdResponse mAdResponse) {
        String networkType = "";
        try {
            if (mAdResponse == null) {
                return "adnull";
            }
            networkType = mAdResponse.getNetworkType();
            String customClassName_key = "";
            // A custom class containing "mobileads.GooglePlayServices" becomes "admob", the six
            // listed Chuanshanjia names become "toutiao", any other non-empty name is returned as
            // the network, and a missing name gives "null_custom_native".
            if (networkType.equals("custom_native")) {
                customClassName_key = mAdResponse.getCustomEventClassName();

                if ((customClassName_key != null) && (customClassName_key.length() > 0)) {
                    if (customClassName_key.contains("mobileads.GooglePlayServices")) {
                        networkType = "admob";
                    } else if ((customClassName_key.equals("com.mopub.mobileads.ChuanshanjiaPicInterstitial")) || (customClassName_key.equals("com.mopub.mobileads.ChuanshanjiaInterstitial")) || (customClassName_key.equals("com.mopub.mobileads.ChuanshanjiaRewardedVideo")) || (customClassName_key.equals("com.bytedance.ChuanshanjiaPicInterstitial")) || (customClassName_key.equals("com.bytedance.ChuanshanjiaInterstitial")) || (customClassName_key.equals("com.bytedance.ChuanshanjiaRewardedVideo"))) {
                        networkType = "toutiao";
                    } else {
                        networkType = customClassName_key;
                    }
                } else {
                    networkType = "null_custom_native";
                }
            } else if (networkType.equals("admob_native")) {
                networkType = "admob";
            } else if (networkType.equals("adcolony")) {
                networkType = "adcolony";
            } else if (networkType.equals("vungle")) {
                networkType = "vungle";
            } else if (networkType.equals("unity")) {
                networkType = "unity";
            } else if (networkType.equals("applovin_sdk")) {
                networkType = "applovin";
            } else if (networkType.equals("ironsource")) {
                networkType = "ironsource";
            } else if (networkType.equals("facebook")) {
                networkType = "facebook";
            } else if (networkType.equals("marketplace")) {
                networkType = "marketplace";
            } else if (networkType.equals("xiaomi")) {
                networkType = "xiaomi";
            } else if (networkType.equals("mtg")) {
                networkType = "mtg";
            } else if (networkType.equals("gdt")) {
                networkType = "gdt";
            } else if (networkType.equals("baidu")) {
                networkType = "baidu";
            } else if (networkType.equals("tiktok")) {
                networkType = "tiktok";
            } else if (networkType.equals("fyber")) {
                networkType = "fyber";
            } else if (networkType.equals("ks")) {
                networkType = "ks";
            } else if (networkType.equals("amazon")) {
                networkType = "amazon";
            } else if (networkType.equals("mmediation")) {
                // Mediated responses report the network that actually served the ad, so events
                // carry that name rather than the mediator's.
                networkType = mAdResponse.getSubNetworkType();
            } else if (networkType.equals("tuia")) {
                networkType = "tuia";
            } else if (networkType.equals("max")) {
                networkType = mAdResponse.getSubNetworkType();
            } else {
                networkType = mAdResponse.getNetworkType();
            }
        } catch (Exception e) {

            networkType = "error";
        }
        return networkType;
    }

    /**
     * Overwrites the unit's previous uuid, so adapter failures and events that arrive later are
     * tied to the newest request.
     */
    public static void setCurrentNetworkRequestUUid(String adunitId, String uuid) {
        if (map_network_request_uuid == null) {
            map_network_request_uuid = new HashMap<String, String>();
        }
        map_network_request_uuid.put(adunitId, uuid);
    }

    /**
     * Returns null for a unit with no recorded request; "" is returned only if the lookup throws.
     */
    public static String getCurrentNetworkRequestUUid(String adunitId) {
        try {
            if (map_network_request_uuid == null) {
                map_network_request_uuid = new HashMap<String, String>();
            }
            return map_network_request_uuid.get(adunitId);
        } catch (Exception e) {
            Log.e(TAG, "getCurrentNetworkRequestUUid--Error");
            e.printStackTrace();
            return "";
        }

    }

    /**
     * Overwrites any earlier start time, so loadingTime always measures from the latest start load
     * of the unit.
     */
    public static void MarkAdUnit_TS_StartLoad(String adunitId) {
        if (map_adunit_ts_startLoad == null) {
            map_adunit_ts_startLoad = new HashMap<String, Long>();
        }
        map_adunit_ts_startLoad.put(adunitId, System.currentTimeMillis());
    }

    /**
     * Milliseconds since the unit's recorded start load. A unit with no start time makes the
     * unboxing throw, and the catch returns 0.
     */
    public static Long GET_Time_COST(String adunitId) {
        try {
            Long time_cost = 0L;
            Long ts = System.currentTimeMillis();
            Long startTs = map_adunit_ts_startLoad.get(adunitId);

            time_cost = ts - startTs;
            return time_cost;
        } catch (Exception e) {

            return 0L;
        }

    }

    /**
     * Records the flag as given; a null value is stored too.
     */
    public static void mark_video_play_finish(String adunitId, Boolean value) {
        if (map_mark_video_play_finish == null) {

            map_mark_video_play_finish = new HashMap<String, Boolean>();
        }
        map_mark_video_play_finish.put(adunitId, value);
    }

    /**
     * Returns null for a unit with no entry, since the map lookup replaces the false default.
     */
    public static Boolean id_video_play_finish(String adunitId) {

        Boolean val = false;
        try {
            val = map_mark_video_play_finish.get(adunitId);

        } catch (Exception e) {
        }

        return val;
    }

    //map_water_fall
    public static void add_count_to_map_water_fall(String adunitId) {
        try {
            if (map_water_fall == null) {
                map_water_fall = new HashMap<String, Integer>();
            }
            Integer value = map_water_fall.get(adunitId);

            if (value == null) {
                value = 0;
            }
            value = value + 1;

            map_water_fall.put(adunitId, value);
        } catch (Exception e) {
            Log.i(TAG, "Err-add_count_to_map_water_fall");
        }

    }


    /**
     * Appends the failure to the array for the uuid, creating it on first use; a null uuid is a
     * valid HashMap key and collects its failures together.
     */
    public static void addAdapterError(String uuid, JSONObject mAdapterFailure) {
        try {
            JSONArray array = null;

            if (mapAdapterError == null) {
                mapAdapterError = new HashMap<>();
            }
            // An existing array is modified in place, so arrays already handed out by
            // getAdapterErrString see the new entry.
            if (mapAdapterError.containsKey(uuid)) {
                array = mapAdapterError.get(uuid);
            } else {
                array = new JSONArray();
            }

            array.put(mAdapterFailure);

            mapAdapterError.put(uuid, array);
        } catch (Exception e) {
            Log.e(TAG, "addAdapterError---Error");
        }
    }

    /**
     * Returns the stored array for the uuid, or a new empty one when there is none or the lookup
     * throws, so callers can put the result without a null check.
     */
    public static JSONArray getAdapterErrString(String uuid) {
        try {
            if (mapAdapterError != null) {
                if (mapAdapterError.containsKey(uuid)) {
                    return mapAdapterError.get(uuid);
                } else {
                    return new JSONArray();
                }
            } else {
                return new JSONArray();
            }
        } catch (Exception e) {
            Log.e(TAG, "getAdapterErrString---ERROR");
            e.printStackTrace();
            return new JSONArray();
        }

    }


    /**
     * Returns the unit's delivered-response count, 0 when there is no entry or the map is null.
     */
    public static int get_count_in_map_water_fall(String adunitId) {


        Integer value = 0;

        try {

            if (map_water_fall != null) {


                value = map_water_fall.get(adunitId);

                if (value == null) {
                    value = 0;
                }

            } else {
                Log.i(TAG, "Err-get_count_in_map_water_fall===is null");
            }

        } catch (Exception e) {
            Log.i(TAG, "Err-get_count_in_map_water_fall");
        }

        return value;
    }


    /**
     * Removes the count so the next deliverResponse starts again from 1.
     */
    public static void reset_count_to_map_water_fall(String adunitId) {
        try {


            if (map_water_fall != null) {
                map_water_fall.remove(adunitId);
            }

        } catch (Exception e) {
            Log.i(TAG, "Err-get_count_in_map_water_fall");
        }

    }

    /**
     * Returns the advertising identifier from ClientMetadata, or null when there is no instance or
     * reading it throws.
     */
    public static String getDeviceID() {
        String mDeviceID = null;

        try {
            ClientMetadata data = ClientMetadata.getInstance();
            if (data == null) {
                return null;
            }
            // Whether personal information may be collected is passed through to getIdentifier,
            // which decides what identifier to return.
            mDeviceID = data.getLansaNiaIdentifier().getAdvertisingInfo().getIdentifier(
                    LansaNia.canCollectPersonalInformation());
        } catch (Exception e) {
        }

        return mDeviceID;
    }


    /**
     * Reads the price from the response's click tracking URL; a null response or any exception
     * gives null.
     */
    public static String getPriceFromAdResponse(AdResponse mAdResponse, String priceString) {
        String price = null;
        try {
            String url = mAdResponse.getClickTrackingUrl();
            price = getPriceFromAdResponse(url, priceString);
        } catch (Exception e) {
        }

        return price;
    }

    // Extracts the value between "<priceString>%3D" and the next "%26" in an encoded URL
    public static String getPriceFromAdResponse(String url, String priceString) {
        String ret = null;
        if (url != null && url.length() > 0) {
            // The parameter name is used as a regular expression without quoting, and the lazy
            // group stops at the first "%26" after the name.
            String reg = priceString + "%3D(.*?)%26";
            Pattern compile = Pattern.compile(reg);
            Matcher matcher = compile.matcher(url);
            if (matcher.find()) {
                ret = matcher.group(0);
                // Strips the name plus "%3D" (3 chars) from the front and "%26" from the end; e.g.
                // "bid_price%3D1.25%26" has the name length 9, so the substring from 12 to length
                // minus 3 is "1.25".
                ret = ret.substring(priceString.length() + 3, ret.length() - 3);
            }
        }

        return ret;
    }

    public static String getMpPrice(AdResponse mAdResponse) {
        String price = null;

        return price;
    }


}
