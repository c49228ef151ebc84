/*
 * Drives ad loading from a server config: init posts for the config, saves the good answer in
 * preferences and falls back to that saved copy when the fetch fails. Applying a config rebuilds
 * the static maps (units by type and priority, groups, bidding types, interact configs, smart
 * types) and then preloads every reward and interstitial unit, running an auction first for each
 * type the bidding section names. The game's has and show calls pick, among units whose ad is
 * ready, the one with the highest loaded price, record the entry it was shown for, and reload
 * units after close or after a failed load once the retry gap has passed. All state is static and
 * shared, so init must run before the other calls, and interstitials need an activity from init or
 * setActivity.
 */
package com.galvono;

import android.app.Activity;
import android.content.Context;
import android.util.Size;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.BraneLinRewardedVideoListener;
import com.branelin.BraneLinSDK;
import com.branelin.core.info.BranelinSDKError;
import com.lansania.mobileads.AdViewController;
import com.lansania.mobileads.JDBiddingManager;
import com.lansania.mobileads.JDInterstitalManager;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaInterstitial;
import com.lansania.network.AdResponse;
import com.lansania.network.Networking;
import com.valderia.ads.MobileAdSdk;
import com.valderia.ads.RewardVideoAd;
import com.valderia.ads.RewardVideoAdListener;
import com.valderia.ads.cache.VideoCache;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

/**
 * The waterfall's brain. It fetches the ad config from the ad host (POST /ad/config, the last good
 * one is kept for when the host fails), preloads the reward and interstitial ad units (each unit's
 * placements come from POST /ad/unit), runs the auctions of the types that have bidding, and
 * answers which loaded unit serves a game entry. It keeps the ads queue (status per unit), the
 * entry each unit was shown for, the loaded placements and the show counts. State is touched on
 * the main thread.
 */
public class JDAdMasterManager {
    /**
     * Filled from the config's fields of the same names; they stay null when the config lacks
     * them, because optString is given a null fallback.
     */
    public static String ruleName;
    public static String roadName;
    public static String adModelName;
    /**
     * Stamped by preload each time a batch of unit loads begins.
     */
    public static long batchLoadStartTime;
    /**
     * Entries for which the has and show calls answer false; each applied config replaces the
     * whole set rather than merging into it.
     */
    public static Set<String> disabledGameEntries = new HashSet<>();
    /**
     * True only when the config gives a positive interval; intervalActive uses it with
     * lastInterstitialCloseTime to block interstitials inside that gap.
     */
    public static boolean interstitialIntervalEnabled;
    public static long lastInterstitialCloseTime;
    /**
     * The option value fetchAdUnit passes to every AdUnitRequest it builds.
     */
    public static final int DEFAULT_AD_UNIT_OPTION = 0;

    /**
     * Every call to this listener is guarded by a null check, so events that arrive while it is
     * unset are dropped.
     */
    public static BraneLinRewardedVideoListener rewardedVideoListener;

    private static final String PREF_NAME = "jd_ad_master";
    private static final String CONFIG_KEY = "ad_config";

    /**
     * Set by init; fetchAdUnit and reportInteractAdAppear return early while it is still null.
     */
    private static Context appContext;
    /**
     * Held weakly so the activity can be collected; a collected activity counts as no activity,
     * for both the load and setActivity.
     */
    private static WeakReference<Activity> activityRef;
    /**
     * Set at the end of applyConfig, so setActivity knows the interstitial unit list is filled.
     */
    private static boolean configApplied;
    private static long interstitialIntervalMs;
    /**
     * Number of config units in the current preload still waiting for their first load result;
     * batchDone counts it down.
     */
    private static int batchPending;

    /**
     * Ad type to unit ids, highest priority first.
     */
    private static final Map<String, List<String>> adUnitsByType = new HashMap<>();
    /**
     * Unit to status; applyConfig only adds ids, so a unit dropped from a later config keeps its
     * last status here.
     */
    private static final Map<String, AdStatus> adsQueue = new HashMap<>();
    /**
     * Unit to the game entry it was last shown for; each show overwrites it and the event
     * callbacks read it.
     */
    private static final Map<String, String> gameEntrances = new HashMap<>();
    /**
     * Unit to its latest /ad/unit answer; keys starting with bidding- are the auction units that
     * loadBiddingUnits and unitsWithBidding pick up.
     */
    private static final Map<String, AdUnitRequest> adUnitRequests = new HashMap<>();
    /**
     * Bidding unit to the request object it was last loaded with, compared by identity.
     */
    private static final Map<String, AdUnitRequest> loadedBiddingUnits = new HashMap<>();
    /**
     * Unit to the network and price of its loaded ad; bestUnit reads the prices and a close
     * removes the entry.
     */
    private static final Map<String, PlacementInfo> loadedPlacements = new HashMap<>();
    private static final Map<String, Set<String>> placementGroups = new HashMap<>();
    /**
     * Ad type to group to its bidding array; a type key being present is what makes preload run an
     * auction for that type.
     */
    private static final Map<String, Map<String, JSONArray>> biddingConfig = new HashMap<>();
    private static final Map<String, Integer> showCounts = new HashMap<>();
    /**
     * Game entry to interact type, with the key "default" as fallback (see getSmartAdType).
     */
    private static final Map<String, String> smartAdTypes = new HashMap<>();
    private static JSONArray interactConfigs = new JSONArray();

    /**
     * Unit to the time of its last failed load, read by retryDue.
     */
    private static final Map<String, Long> failTimes = new HashMap<>();
    /**
     * 30000 ms, i.e. 30 seconds between a failure and the next retry.
     */
    private static final long RETRY_GAP_MS = 30000L;

    private static final Map<String, RewardVideoAd> rewardAds = new HashMap<>();
    /**
     * Units with a reward load in flight, so a second loadRewardUnit for the same id returns at
     * once.
     */
    private static final Set<String> rewardLoading = new HashSet<>();

    /**
     * Only an Activity context seeds activityRef; with an application context, interstitials wait
     * for setActivity. The config fetch started here, or its cached fallback, is what fills the
     * unit lists and starts preloading.
     */
    public static void init(Context context) {
        appContext = context.getApplicationContext();
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        MobileAdSdk.init(context);
        ReportManager.reportInit();
        fetchConfig();
    }

    public static String getServerUrl() {
        return BraneLinSDK.getAdsHost();
    }

    /**
     * The game's activity, for the interstitials; units waiting for one load now.
     */
    public static void setActivity(Activity activity) {
        // Interstitials load here only when there was no live activity before and a config is
        // applied; swapping one live activity for another loads nothing.
        Activity old = activityRef == null ? null : activityRef.get();
        activityRef = new WeakReference<>(activity);
        if (old == null && configApplied) {
            for (String unit : getAdUnits("interstitial")) {
                loadInterstitialUnit(unit);
            }
        }
    }

    // ------------------------------------------------------------------ config

    private static void fetchConfig() {
        // With no host, this goes straight to configFailed, which can still apply the saved
        // config.
        String host = getServerUrl();
        if (host == null || host.isEmpty()) {
            configFailed("ads host not set");
            return;
        }
        // A failure while filling the body is only logged; the request is still sent with whatever
        // fields were put.
        JSONObject body = baseBody();
        try {
            JSONObject params = new JSONObject();
            if (ReportManager.extraParams != null) {
                for (Map.Entry<String, String> e : ReportManager.extraParams.entrySet()) {
                    params.put(e.getKey(), e.getValue());
                }
            }
            body.put("version", ReportManager.appVersion);
            body.put("params", params);
        } catch (Exception e) {
            ReportManager.logError("ad config body:" + e);
        }
        // Volley sends a JsonObjectRequest that has a body as a POST.
        Networking.getRequestQueue(appContext).add(new JsonObjectRequest(host + "/ad/config", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject state = response.optJSONObject("state");
                        JSONObject data = response.optJSONObject("data");
                        // Success needs a state object with code 0 and a data object; anything
                        // else, e.g. code 3 or a missing data object, takes the failure path with
                        // the code in its reason.
                        if (state == null || state.optInt("code", -1) != 0 || data == null) {
                            configFailed("state " + (state == null ? "missing" : state.optInt("code", -1)));
                            return;
                        }
                        // The raw data is saved before it is applied, so a later failed fetch
                        // reuses exactly this config.
                        putString(CONFIG_KEY, data.toString());
                        ReportManager.reportGetConfigSucc();
                        applyConfig(data);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // The reason is the HTTP status when the server answered, e.g. "http 500",
                        // otherwise the error message, which String.valueOf turns into "null" when
                        // absent.
                        configFailed(error.networkResponse != null ? "http " + error.networkResponse.statusCode : String.valueOf(error.getMessage()));
                    }
                }));
    }

    private static void configFailed(String reason) {
        // The report flag says whether a saved config exists. A saved config that parses and
        // applies is used as if fresh and the game hears nothing; when none is saved, or parsing
        // or applying throws, the listener gets a load failure with an empty unit id.
        String cached = appContext == null ? "" : getString(CONFIG_KEY, "");
        ReportManager.reportGetConfigFailed(reason, !cached.isEmpty());
        if (!cached.isEmpty()) {
            try {
                applyConfig(new JSONObject(cached));
                return;
            } catch (Exception e) {
                ReportManager.logError("cached ad config:" + e);
            }
        }
        if (rewardedVideoListener != null) {
            rewardedVideoListener.onRewardedVideoLoadFailure("", LansaNiaErrorCode.SERVER_ERROR.getCode(), "ad config: " + reason);
        }
    }

    /**
     * Config shape: {ruleName, roadName, adModelName, interstitialInterval (seconds),
     * disabledEntries[], adunits[{adunitId, adType, priority, group}], bidding{adType{group[]}},
     * interact[AdConfig], smartAd{entry: interact type, "default": type}, onlineParams{}}.
     */
    private static void applyConfig(JSONObject data) {
        ruleName = data.optString("ruleName", null);
        roadName = data.optString("roadName", null);
        adModelName = data.optString("adModelName", null);
        // Seconds become milliseconds, e.g. 45 becomes 45000; a missing or zero value switches the
        // interval check off.
        interstitialIntervalMs = data.optLong("interstitialInterval", 0) * 1000L;
        interstitialIntervalEnabled = interstitialIntervalMs > 0;
        // A missing array gives an empty set, which enables every entry.
        disabledGameEntries = new HashSet<>(toList(data.optJSONArray("disabledEntries")));

        // Rebuilt from scratch, so units and groups a new config no longer lists disappear from
        // these two maps.
        adUnitsByType.clear();
        placementGroups.clear();
        JSONArray units = data.optJSONArray("adunits");
        List<JSONObject> sorted = new ArrayList<>();
        // Array items that are not objects are skipped.
        for (int i = 0; units != null && i < units.length(); i++) {
            if (units.optJSONObject(i) != null) {
                sorted.add(units.optJSONObject(i));
            }
        }
        // Higher priority first.
        sorted.sort((a, b) -> b.optInt("priority") - a.optInt("priority"));
        // Sorted by priority, highest first, e.g. 1, 5, 3 become 5, 3, 1; List.sort is stable, so
        // equal priorities keep config order, which bestUnit later relies on to break price ties.
        for (JSONObject unit : sorted) {
            // A unit missing adunitId or adType is filed under the empty string, since optString
            // defaults to it.
            String id = unit.optString("adunitId");
            String type = unit.optString("adType");
            List<String> ids = adUnitsByType.get(type);
            if (ids == null) {
                ids = new ArrayList<>();
                adUnitsByType.put(type, ids);
            }
            ids.add(id);
            // Only new ids start as IDLE; a unit already queued keeps its status when a config is
            // applied again.
            if (!adsQueue.containsKey(id)) {
                adsQueue.put(id, AdStatus.AD_STATUS_IDLE);
            }
            // Units with no group, or an empty one, join no group.
            String group = unit.optString("group", "");
            if (!group.isEmpty()) {
                Set<String> set = placementGroups.get(group);
                if (set == null) {
                    set = new HashSet<>();
                    placementGroups.put(group, set);
                }
                set.add(id);
            }
        }

        biddingConfig.clear();
        JSONObject bidding = data.optJSONObject("bidding");
        if (bidding != null) {
            for (Iterator<String> types = bidding.keys(); types.hasNext(); ) {
                String type = types.next();
                JSONObject groups = bidding.optJSONObject(type);
                Map<String, JSONArray> byGroup = new HashMap<>();
                // A type whose value is not an object still gets an empty group map, so preload
                // still starts an auction for it.
                for (Iterator<String> it = groups == null ? null : groups.keys(); it != null && it.hasNext(); ) {
                    String group = it.next();
                    // A group whose value is not an array is stored as null.
                    byGroup.put(group, groups.optJSONArray(group));
                }
                biddingConfig.put(type, byGroup);
            }
        }

        // A missing interact array becomes an empty one, so getCandidates can loop without a null
        // check.
        interactConfigs = data.optJSONArray("interact") == null ? new JSONArray() : data.optJSONArray("interact");
        smartAdTypes.clear();
        JSONObject smart = data.optJSONObject("smartAd");
        for (Iterator<String> it = smart == null ? null : smart.keys(); it != null && it.hasNext(); ) {
            String entry = it.next();
            smartAdTypes.put(entry, smart.optString(entry));
        }
        // Online params are forwarded as text; optString turns numbers and booleans into their
        // string form.
        JSONObject online = data.optJSONObject("onlineParams");
        if (online != null) {
            Map<String, String> params = new HashMap<>();
            for (Iterator<String> it = online.keys(); it.hasNext(); ) {
                String key = it.next();
                params.put(key, online.optString(key));
            }
            BraneLinSDK.updateOnlineParams(params);
        }
        // Set only after every map is rebuilt, and preload then starts from these new maps.
        configApplied = true;
        ReportManager.reportInitSucc();
        preload();
    }

    private static void preload() {
        batchLoadStartTime = System.currentTimeMillis();
        List<String> rewards = getAdUnits("reward");
        List<String> interstitials = getAdUnits("interstitial");
        // Only config units count, e.g. 2 reward and 3 interstitial units give 5; bidding units
        // are left out because adUnitLoaded and adUnitFailed skip them. With no units, no load
        // would ever count down, so the batch is reported finished at once.
        batchPending = rewards.size() + interstitials.size();
        if (batchPending == 0) {
            ReportManager.reportBatchLoadFinish();
        }
        for (String type : new String[]{"reward", "interstitial"}) {
            // An auction starts only for types the bidding section names. Its winner is not read
            // here; on completion, loadBiddingUnits finds the new bidding- units of that type
            // through adUnitRequests.
            if (biddingConfig.containsKey(type)) {
                final String adType = type;
                JDBiddingManager.getInstance().startAuction(appContext, null, type, new JDBiddingManager.AuctionListener() {
                    @Override
                    public void onAuctionCompleted(BiddingResult winner) {
                        loadBiddingUnits(adType);
                    }
                });
            }
        }
        for (String unit : rewards) {
            loadRewardUnit(unit);
        }
        // Without a known activity these return without loading; setActivity loads them later.
        for (String unit : interstitials) {
            loadInterstitialUnit(unit);
        }
        // An interact video is offered only once its video is in the cache.
        for (JSONObject config : getCandidates("", "videoInteract", null)) {
            List<String> videos = new AdConfig(config).getVideoUrls();
            if (!videos.isEmpty()) {
                VideoCache.getInstance(appContext).preload(videos.get(0));
                break;
            }
        }
    }

    private static void batchDone() {
        // It counts down only while positive, so results that come after the batch finished, e.g.
        // a reload after a close, cannot push the count below zero or report the finish twice.
        if (batchPending > 0 && --batchPending == 0) {
            ReportManager.reportBatchLoadFinish();
        }
    }

    /**
     * POST /ad/unit {adunitId, adType, ...}: data is the unit {adunitId, priority, placements[]}.
     */
    public static void fetchAdUnit(final String adUnitId, final String adType, final AdUnitCallback callback) {
        // The callback gets this error before fetchAdUnit returns, not later from the network.
        String host = getServerUrl();
        if (host == null || host.isEmpty() || appContext == null) {
            callback.onError("ads host not set");
            return;
        }
        JSONObject body = baseBody();
        try {
            body.put("adunitId", adUnitId);
            body.put("adType", adType);
        } catch (Exception e) {
            ReportManager.logError("ad unit body:" + e);
        }
        Networking.getRequestQueue(appContext).add(new JsonObjectRequest(host + "/ad/unit", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        JSONObject state = response.optJSONObject("state");
                        JSONObject data = response.optJSONObject("data");
                        if (state == null || state.optInt("code", -1) != 0 || data == null) {
                            callback.onError("state " + (state == null ? "missing" : state.optInt("code", -1)));
                            return;
                        }
                        // Each success replaces the stored request for this id, with status IDLE,
                        // the current time and the data's priority (0 when absent).
                        AdUnitRequest request = new AdUnitRequest(data, adType, data.optInt("priority"), DEFAULT_AD_UNIT_OPTION, AdStatus.AD_STATUS_IDLE, System.currentTimeMillis());
                        adUnitRequests.put(adUnitId, request);
                        callback.onAdUnit(request);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        callback.onError(error.networkResponse != null ? "http " + error.networkResponse.statusCode : String.valueOf(error.getMessage()));
                    }
                }));
    }

    public interface AdUnitCallback {
        void onAdUnit(AdUnitRequest request);

        void onError(String reason);
    }

    /**
     * Fields shared by every POST to the ad host; a failure while filling them is logged and the
     * partial body is returned.
     */
    private static JSONObject baseBody() {
        JSONObject body = new JSONObject();
        try {
            body.put("gameId", ReportManager.appKey);
            body.put("puid", ReportManager.puid);
            body.put("package", appContext == null ? "" : appContext.getPackageName());
            body.put("sdkVersion", ReportManager.getSdkVersion());
            body.put("os", "ANDROID");
        } catch (Exception e) {
            ReportManager.logError("ad body:" + e);
        }
        return body;
    }

    // ------------------------------------------------------------------ units and queue

    public static List<String> getAdUnits(String adType) {
        // A known type gets the live list, so a caller that changes it changes the config's order;
        // an unknown type gets a new empty list.
        List<String> ids = adUnitsByType.get(adType);
        return ids == null ? new ArrayList<String>() : ids;
    }

    /**
     * The auction's mock units ("bidding-<group>") of this type that are not loaded yet.
     */
    private static void loadBiddingUnits(String adType) {
        // A snapshot is iterated, so changes to adUnitRequests made during the loads cannot break
        // the loop.
        for (Map.Entry<String, AdUnitRequest> e : new HashMap<>(adUnitRequests).entrySet()) {
            String unit = e.getKey();
            if (!unit.startsWith("bidding-") || !adType.equals(e.getValue().getAdType())
                    || loadedBiddingUnits.get(unit) == e.getValue()) {
                continue;
            }
            loadedBiddingUnits.put(unit, e.getValue());
            if ("reward".equals(adType)) {
                // The old ad is dropped first because loadRewardUnit returns early while a valid
                // ad exists for the id.
                rewardAds.remove(unit);
                loadRewardUnit(unit);
            } else if ("interstitial".equals(adType)) {
                // The cached interstitial for the key is dropped before the load, as in the reward
                // branch.
                JDInterstitalManager.cacheMap.remove(unit);
                loadInterstitialUnit(unit);
            }
        }
    }

    public static void modifyAdsQueue(String adUnitId, AdStatus status, String placementId) {
        // getCacheStatus reads the stored status back.
        adsQueue.put(adUnitId, status);
    }

    public static String getGameEntrance(String adUnitId) {
        return gameEntrances.get(adUnitId);
    }

    public static Object getPlacementPrice(String adUnitId) {
        // Null when no ad is loaded for the unit, otherwise the price parsed at load time, boxed
        // as a Double.
        PlacementInfo placement = loadedPlacements.get(adUnitId);
        return placement == null ? null : placement.getPrice();
    }

    /**
     * The status of every unit of this type when one is shown, e.g. {"unitA": "AD_STATUS_SHOWING",
     * "unitB": "AD_STATUS_LOAD_SUCCESS"}.
     */
    public static Map<String, Object> getCacheStatus(String adUnitId, String gameEntry, String adType) {
        Map<String, Object> status = new HashMap<>();
        List<String> units = new ArrayList<>(getAdUnits(adType));
        // The shown unit is added when the config list lacks it, e.g. a bidding- unit, and units
        // never queued report AD_STATUS_IDLE.
        if (!units.contains(adUnitId)) {
            units.add(adUnitId);
        }
        for (String unit : units) {
            AdStatus s = adsQueue.get(unit);
            status.put(unit, s == null ? AdStatus.AD_STATUS_IDLE.name() : s.name());
        }
        return status;
    }

    /**
     * Counts shows per type ("ins") and per type and network ("ins_jmopub").
     */
    public static void addShowCount(String adType, String network) {
        // A null network counts under the type alone, e.g. "reward"; otherwise the key joins them,
        // e.g. "reward_n" for network "n".
        String key = network == null ? adType : adType + "_" + network;
        Integer count = showCounts.get(key);
        showCounts.put(key, count == null ? 1 : count + 1);
    }

    /**
     * Like the getters below, this returns the live map, so callers see, and can change, the state
     * in use.
     */
    public static Map<String, Map<String, JSONArray>> getBiddingConfig() {
        return biddingConfig;
    }

    public static Map<String, PlacementInfo> getLoadedPlacements() {
        return loadedPlacements;
    }

    public static Map<String, Set<String>> getPlacementGroups() {
        return placementGroups;
    }

    /**
     * Entries put through this map are what loadBiddingUnits and unitsWithBidding pick up.
     */
    public static Map<String, AdUnitRequest> getAdUnitRequests() {
        return adUnitRequests;
    }

    public static void adUnitLoaded(String adUnitId, AdResponse response) {
        double price = 0;
        try {
            // A price that doesn't parse, e.g. empty or null, is logged and counts as 0, so it
            // loses to any priced unit in bestUnit.
            price = Double.parseDouble(response.getPlacementPrice());
        } catch (Exception e) {
            ReportManager.logError("price of " + adUnitId + ":" + response.getPlacementPrice());
        }
        loadedPlacements.put(adUnitId, new PlacementInfo(response.getNetworkType(), price));
        if (!adUnitId.startsWith("bidding-")) {
            batchDone();
        }
    }

    public static void adUnitFailed(String adUnitId) {
        // Every unit's failure is stamped, but retryDue never retries bidding- units.
        failTimes.put(adUnitId, System.currentTimeMillis());
        if (!adUnitId.startsWith("bidding-")) {
            batchDone();
        }
    }

    // A unit whose last load failed loads again when the game asks, at most every 30 seconds.
    private static boolean retryDue(String adUnitId) {
        Long failed = failTimes.get(adUnitId);
        // No stamp means no retry, so a unit still loading is left alone; e.g. failed at time t, a
        // check at t+29 s is false and one at t+30 s is true.
        return failed != null && !adUnitId.startsWith("bidding-") && System.currentTimeMillis() - failed >= RETRY_GAP_MS;
    }

    /**
     * A shown unit closed: it loads its next ad, except an auction's unit, which the next auction
     * replaces.
     */
    public static void adUnitClosed(String adType, String adUnitId) {
        // The price goes first so bestUnit cannot pick this unit on a stale price. A closed
        // bidding- unit reloads only if loadBiddingUnits finds a new request object under its key.
        loadedPlacements.remove(adUnitId);
        if (adUnitId.startsWith("bidding-")) {
            loadBiddingUnits(adType);
            return;
        }
        if ("reward".equals(adType)) {
            loadRewardUnit(adUnitId);
        } else if ("interstitial".equals(adType)) {
            loadInterstitialUnit(adUnitId);
        }
    }

    // The ready unit of this type with the highest price; config order breaks ties.
    private static String bestUnit(List<String> ready) {
        String best = null;
        // Starting below zero lets a unit priced 0, or with no placement info, still win when it
        // is alone; the strict comparison keeps the earlier of equal prices, e.g. A at 2.0 and B
        // at 2.0 gives A. An empty list gives null.
        double bestPrice = -1;
        for (String unit : ready) {
            PlacementInfo placement = loadedPlacements.get(unit);
            double price = placement == null ? 0 : placement.getPrice();
            if (price > bestPrice) {
                best = unit;
                bestPrice = price;
            }
        }
        return best;
    }

    private static List<String> unitsWithBidding(String adType) {
        // Config units come first in priority order, then bidding- units of the type from
        // adUnitRequests in HashMap order, so a bidding unit loses a price tie to any config unit.
        List<String> units = new ArrayList<>(getAdUnits(adType));
        for (Map.Entry<String, AdUnitRequest> e : adUnitRequests.entrySet()) {
            if (e.getKey().startsWith("bidding-") && adType.equals(e.getValue().getAdType())) {
                units.add(e.getKey());
            }
        }
        return units;
    }

    // ------------------------------------------------------------------ reward

    private static void loadRewardUnit(final String adUnitId) {
        // Two guards: a load already in flight, or a valid ad already held, means nothing to do.
        if (rewardLoading.contains(adUnitId)) {
            return;
        }
        RewardVideoAd loaded = rewardAds.get(adUnitId);
        if (loaded != null && loaded.isValid()) {
            return;
        }
        rewardLoading.add(adUnitId);
        // Each load is reported under a fresh random id of 32 hex characters (a UUID without its
        // dashes).
        ReportManager.reportStartLoadAd("reward", adUnitId, UUID.randomUUID().toString().replaceAll("-", ""), null);
        new AdViewController(adUnitId, "reward").loadAd(new AdViewController.Listener() {
            @Override
            public void onAdResponse(AdViewController controller, AdResponse response) {
                // Each response builds a new RewardVideoAd for its placementId and replaces the
                // stored one; its RewardListener carries this controller so a placement that fails
                // to load can ask it for the next.
                String placementId = response.getServerExtras().get("placementId");
                RewardVideoAd ad = new RewardVideoAd(appContext, placementId, new RewardListener(adUnitId, controller, response));
                rewardAds.put(adUnitId, ad);
                ad.loadAD();
            }

            @Override
            public void onAdFailed(AdViewController controller, LansaNiaErrorCode errorCode) {
                // Clearing the flag lets a later retry start; the failure time feeds retryDue and
                // the batch count.
                rewardLoading.remove(adUnitId);
                ReportManager.reportFailLoadAdError("reward", adUnitId, errorCode, 0);
                adUnitFailed(adUnitId);
                if (rewardedVideoListener != null) {
                    rewardedVideoListener.onRewardedVideoLoadFailure(adUnitId, errorCode.getCode(), errorCode.toString());
                }
            }
        });
    }

    public static boolean hasRewardedVideo(String gameEntry) {
        // A disabled entry answers false before any loading or retrying happens.
        if (disabledGameEntries.contains(gameEntry)) {
            return false;
        }
        // An auction won since the last look (also the rebid after a close) loads its unit now.
        loadBiddingUnits("reward");
        // Besides answering, this check retries units whose retry gap has passed, so polling it is
        // what drives reloads after failures.
        List<String> ready = new ArrayList<>();
        for (String unit : unitsWithBidding("reward")) {
            RewardVideoAd ad = rewardAds.get(unit);
            if (ad != null && ad.isValid()) {
                ready.add(unit);
            } else if (retryDue(unit)) {
                // The stamp is removed first, so the next check waits for a new failure instead of
                // reloading again.
                failTimes.remove(unit);
                loadRewardUnit(unit);
            }
        }
        return !ready.isEmpty();
    }

    public static boolean showRewardedVideo(String gameEntry) {
        // hasRewardedVideo only answers yes or no, so the ready list is built again here to choose
        // among the ready units.
        if (!hasRewardedVideo(gameEntry)) {
            return false;
        }
        List<String> ready = new ArrayList<>();
        for (String unit : unitsWithBidding("reward")) {
            RewardVideoAd ad = rewardAds.get(unit);
            if (ad != null && ad.isValid()) {
                ready.add(unit);
            }
        }
        String unit = bestUnit(ready);
        // The entry is recorded before show so that every event from this show reports it.
        gameEntrances.put(unit, gameEntry);
        rewardAds.get(unit).show();
        return true;
    }

    /**
     * One RewardVideoAd's events, moved to the main thread, reported and passed to the game.
     */
    private static class RewardListener implements RewardVideoAdListener {
        private final String adUnitId;
        private final AdViewController controller;
        private final AdResponse response;
        /**
         * Tells a failed load, which moves the waterfall on, apart from a playback error after a
         * successful load.
         */
        private boolean loaded;

        RewardListener(String adUnitId, AdViewController controller, AdResponse response) {
            this.adUnitId = adUnitId;
            this.controller = controller;
            this.response = response;
        }

        private String entry() {
            return gameEntrances.get(adUnitId);
        }

        @Override
        public void onADLoad() {
            // Each event is reposted to the main thread, where the shared maps are read and
            // written.
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    loaded = true;
                    // The load is over: the in-flight flag is cleared and the price and batch
                    // count are updated before the game hears of it.
                    rewardLoading.remove(adUnitId);
                    ReportManager.reportSuccLoadAd("reward", adUnitId, response);
                    adUnitLoaded(adUnitId, response);
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoLoadSuccess(adUnitId, ReportManager.getAdInfo(response));
                    }
                }
            });
        }

        @Override
        public void onError(final BranelinSDKError error) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // The domain message is preferred over the client message; a null error gives
                    // an empty message and code -1.
                    String msg = error == null ? "" : (error.getDomainMessage() != null ? error.getDomainMessage() : error.getClientMessage());
                    int code = error == null ? -1 : error.getClientCode();
                    if (!loaded) {
                        // The placement's ad did not load: the waterfall moves on.
                        ReportManager.reportAdapterError(response, msg, code);
                        // The unit stays in rewardLoading until a later placement loads or the
                        // controller reports failure.
                        controller.loadNext();
                        return;
                    }
                    String gameEntry = entry();
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoPlaybackError(gameEntry, code, msg);
                    }
                    // A playback error after a load is treated like a close, so the unit loads its
                    // next ad.
                    adUnitClosed("reward", adUnitId);
                }
            });
        }

        @Override
        public void onADShow() {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    // entry() is read when the event arrives, so it gives the entry of this unit's
                    // latest show.
                    ReportManager.reportStartPlayAd("reward", adUnitId, entry(), response);
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoStarted(entry(), ReportManager.getAdInfo(response));
                    }
                }
            });
        }

        @Override
        public void onADClick() {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ReportManager.reportClickAd("reward", adUnitId, entry(), response);
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoClicked(entry(), ReportManager.getAdInfo(response));
                    }
                }
            });
        }

        @Override
        public void onVideoComplete() {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ReportManager.reportFinishPlayAd("reward", adUnitId, entry(), response);
                }
            });
        }

        @Override
        public void onVideoCached() {
        }

        // Sent after the video played to its end: the game grants the reward on this event.
        @Override
        public void onReward(Map<String, Object> map) {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoCompleted(entry(), ReportManager.getAdInfo(response));
                    }
                }
            });
        }

        @Override
        public void onADClose() {
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    ReportManager.reportClosePlayAd("reward", adUnitId, entry(), response);
                    // Counted under "reward" plus the response's network type, or under "reward"
                    // alone when that type is null.
                    addShowCount("reward", response.getNetworkType());
                    if (rewardedVideoListener != null) {
                        rewardedVideoListener.onRewardedVideoClosed(entry(), ReportManager.getAdInfo(response));
                    }
                    // Runs after the report and the game's callback, so these still see the closed
                    // ad's state before the reload starts.
                    adUnitClosed("reward", adUnitId);
                }
            });
        }
    }

    // ------------------------------------------------------------------ interstitial

    private static void loadInterstitialUnit(String adUnitId) {
        // A missing or collected activity skips the load; setActivity loads every interstitial
        // unit once a new activity is known.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            // Loaded by setActivity once the game's activity is known.
            return;
        }
        JDInterstitalManager.LoadInterstitial(adUnitId, activity);
    }

    private static boolean intervalActive() {
        // E.g. with a 60 s interval and a close at time t, a check at t+59 s is blocked and one at
        // t+60 s passes; a zero interval never blocks.
        return interstitialIntervalEnabled && System.currentTimeMillis() - lastInterstitialCloseTime < interstitialIntervalMs;
    }

    private static List<String> readyInterstitials() {
        List<String> ready = new ArrayList<>();
        for (String unit : unitsWithBidding("interstitial")) {
            // Only a cached instance can count as ready or be retried: a retry also needs it to be
            // idle and its retry gap passed, so a unit with no cached instance is not retried
            // here.
            LansaNiaInterstitial interstitial = JDInterstitalManager.cacheMap.get(unit);
            if (interstitial != null && interstitial.isReady()) {
                ready.add(unit);
            } else if (interstitial != null && !interstitial.isLoading() && retryDue(unit)) {
                failTimes.remove(unit);
                loadInterstitialUnit(unit);
            }
        }
        return ready;
    }

    public static boolean hasInterstitial(String gameEntry) {
        // A disabled entry or an active interval answers false before bidding units load or
        // retries run.
        if (disabledGameEntries.contains(gameEntry) || intervalActive()) {
            return false;
        }
        loadBiddingUnits("interstitial");
        return !readyInterstitials().isEmpty();
    }

    public static boolean showInterstitial(String gameEntry) {
        if (!hasInterstitial(gameEntry)) {
            return false;
        }
        // The ready list is built again, which can also start due retries, and the unit with the
        // highest price is chosen; the result is whatever showTargetAdunit returns.
        String unit = bestUnit(readyInterstitials());
        gameEntrances.put(unit, gameEntry);
        return JDInterstitalManager.showTargetAdunit(gameEntry, unit);
    }

    // ------------------------------------------------------------------ interact

    public static String getSmartAdType(String gameEntry) {
        // Lookup falls back from the entry to the "default" key and then to "interact", e.g.
        // smartAd {"shop":"videoInteract"} gives videoInteract for "shop" and interact for any
        // other entry.
        String type = smartAdTypes.get(gameEntry);
        if (type == null) {
            type = smartAdTypes.get("default");
        }
        return type == null ? "interact" : type;
    }

    /**
     * The interact configs of this type; with a size, only those of that size.
     */
    public static List<JSONObject> getCandidates(String gameEntry, String adType, Size size) {
        List<JSONObject> candidates = new ArrayList<>();
        for (int i = 0; i < interactConfigs.length(); i++) {
            JSONObject config = interactConfigs.optJSONObject(i);
            if (config == null || !adType.equals(config.optString("adType"))) {
                continue;
            }
            // A config missing width or height reads as 0, so with a size given it matches only a
            // 0 by 0 size.
            if (size != null && (config.optInt("width") != size.getWidth() || config.optInt("height") != size.getHeight())) {
                continue;
            }
            candidates.add(config);
        }
        return candidates;
    }

    /**
     * Wraps each candidate in an AdConfig, keeping the candidates' order.
     */
    public static ArrayList<AdConfig> getAdConfigs(String gameEntry, List<JSONObject> candidates) {
        ArrayList<AdConfig> configs = new ArrayList<>();
        for (JSONObject candidate : candidates) {
            configs.add(new AdConfig(candidate));
        }
        return configs;
    }

    /**
     * POST /ad/event {event: "interactAppear", entry, adResponse, ...}.
     */
    public static void reportInteractAdAppear(String gameEntry, String adResponseJson) {
        // Fire and forget: nothing is sent without a host or context, the response is ignored and
        // errors are only logged.
        String host = getServerUrl();
        if (host == null || host.isEmpty() || appContext == null) {
            return;
        }
        JSONObject body = baseBody();
        try {
            body.put("event", "interactAppear");
            body.put("entry", gameEntry);
            body.put("adResponse", adResponseJson);
        } catch (Exception e) {
            ReportManager.logError("interact appear body:" + e);
        }
        Networking.getRequestQueue(appContext).add(new JsonObjectRequest(host + "/ad/event", body,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ReportManager.logError("interact appear report:" + error);
                    }
                }));
    }

    /**
     * Reads from the "jd_ad_master" preferences, which needs appContext from init.
     */
    public static String getString(String key, String defaultValue) {
        return PreferencesUtil.getString(appContext, PREF_NAME, key, defaultValue);
    }

    public static void putString(String key, String value) {
        PreferencesUtil.putString(appContext, PREF_NAME, key, value);
    }

    private static List<String> toList(JSONArray array) {
        List<String> list = new ArrayList<>();
        // A missing array gives an empty list; items that are not strings are stored in their text
        // form.
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
