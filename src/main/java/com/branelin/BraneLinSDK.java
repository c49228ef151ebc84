/*
 * All state is static and shared by every caller: the host override, the two engine flags, the
 * listeners, the online params and the map of ads placed on screen. initAds hands the ids and
 * params to ReportManager. setUnityAdsCallBack or setCocosAdsCallBack must run before events can
 * reach the engine, because until then the interstitial and native listeners stay null and their
 * events are dropped. Show and dismiss calls post their work to the main thread, where banner and
 * native ads are loaded unit by unit and added to the current activity's content view. The
 * lifecycle methods keep that activity current, and onDestroy removes the ads drawn on it.
 */
package com.branelin;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.Size;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.base.log.config.ApplicationContextHolder;
import com.base.util.ThreadUtil;
import com.branelin.interact.BraneLinImageInteractAdListener;
import com.branelin.interact.BraneLinInteractAdListener;
import com.branelin.interact.BraneLinVideoInteractListener;
import com.branelin.sdk.info.SdkInfo;
import com.galvono.JDAdMasterManager;
import com.galvono.ReportManager;
import com.lansania.common.interact.JDInteractManager;
import com.lansania.common.interact.LansaNiaImageInteract;
import com.lansania.mobileads.AdViewController;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.mobileads.LansaNiaInterstitial;
import com.lansania.network.AdResponse;
import com.mopub.MopubUnityPlugin;

import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The SDK's ads facade: ads init, the ad host, the rewarded, interstitial, smart (interact),
 * banner and native ads of the engine plugins, the in-game online params and the Cocos listener.
 * The listeners set by setUnityAdsCallBack/setCocosAdsCallBack pass each ad event to the engine
 * under the listener method's name, with the ad info as JSON.
 */
public class BraneLinSDK {
    private static final String TAG = "LManager";

    /**
     * Null means getAdsHost falls back to the settings value. setAdsHost stores the host with one
     * trailing slash removed.
     */
    private static String adsHost;
    /**
     * Both flags only ever go from false to true. sendToEngine checks them on each event, so one
     * event can reach both engines.
     */
    private static boolean unityCallbacks;
    private static boolean cocosCallbacks;
    /**
     * Null until setCocosPluginListener is called. While it is null, sendToEngine skips this path
     * even if cocosCallbacks is set.
     */
    private static CocosPluginListener cocosPluginListener;
    /**
     * Set only by installEngineListeners, to the same EngineAdsListener as interstitialAdListener.
     * Callers check it for null first.
     */
    private static BranelinSDKNativeAdListener nativeAdListener;
    private static BraneLinInterstitialAdListener interstitialAdListener;
    /**
     * A weak reference, so a held activity can still be collected. When it is empty,
     * currentActivity falls back to MopubUnityPlugin.mActivity.
     */
    private static WeakReference<Activity> activityRef;

    /**
     * Merged from every updateOnlineParams call. Keys are overwritten but never removed, and
     * listeners are only handed copies.
     */
    private static final Map<String, String> onlineParams = new HashMap<>();
    /**
     * Only one listener is kept; each getInGameOnlineParams call replaces the previous one.
     */
    private static InGameOnlineParamsListener onlineParamsListener;

    // Banner ("banner") and native/image ads on screen, by game entry.
    private static final Map<String, PlacedAd> placedAds = new HashMap<>();

    // ------------------------------------------------------------------ init and host

    /**
     * Starts the waterfall: ReportManager keeps the ids and params, then JDAdMasterManager fetches
     * the ad config (once). The later call with only {"adMediation": ...} asks for the GroMore or
     * TopOn mediation, which is not part of this build.
     */
    public static void initAds(Context context, String gameId, String puid, Map<String, String> params) {
        // A null context ends the call with nothing recorded.
        if (context == null) {
            return;
        }
        // Only the first context seen is held; later calls leave it as it is.
        if (ApplicationContextHolder.get() == null) {
            ApplicationContextHolder.holdContext(context);
        }
        // A mediation-only call returns here, before activityRef or ReportManager is touched. A
        // null gameId without adMediation still goes on to ReportManager.init.
        if (gameId == null && params != null && params.containsKey("adMediation")) {
            Log.i(TAG, "initAds: mediation " + params.get("adMediation") + " is not part of this build");
            return;
        }
        // An application context leaves activityRef unchanged; onStart, onResume or
        // MopubUnityPlugin.mActivity then supply the activity.
        if (context instanceof Activity) {
            activityRef = new WeakReference<>((Activity) context);
        }
        ReportManager.init(context, puid, gameId, params);
    }

    /**
     * The ad host base URL (no trailing slash) for /ad/config, /ad/unit, /ad/load, /ad/click,
     * /ad/event and /bidding.
     */
    public static void setAdsHost(String host) {
        // Only one trailing slash is cut: "host/" becomes "host", while "host//" keeps one slash.
        // Null is stored as it is, which brings back the fallback in getAdsHost.
        if (host != null && host.endsWith("/")) {
            host = host.substring(0, host.length() - 1);
        }
        adsHost = host;
    }

    /**
     * Drops the host set by setAdsHost, as ApiHostManager.setDebugMode does for the API host; the
     * ad host is then the settings file's "ads_host". No debug ad host exists, so both modes use
     * that value.
     */
    public static void resetAdsHost(boolean debug) {
        adsHost = null;
    }

    /**
     * The value from setAdsHost wins. Otherwise the settings value is read on each call, and a
     * missing context or a null or empty value gives null.
     */
    public static String getAdsHost() {
        if (adsHost != null) {
            return adsHost;
        }
        Context context = ApplicationContextHolder.get();
        String host = context == null ? null : SdkInfo.getValue(SdkInfo.SdkKey.KEY_ADS_HOST, context);
        return host == null || host.isEmpty() ? null : host;
    }

    /**
     * Switches ReportManager's debug flag and the LManager debug log on or off together.
     */
    public static void showDebugLog(boolean show) {
        ReportManager.debugEnabled = show;
        com.valderia.ads.common.LManager.showDebugLog(show);
    }

    // ------------------------------------------------------------------ engine callbacks

    public static void setUnityAdsCallBack() {
        // Either engine setter installs a fresh shared listener. Calling both makes the second
        // install replace the first with an equivalent listener; the flags decide where events go.
        unityCallbacks = true;
        installEngineListeners();
    }

    public static void setCocosAdsCallBack() {
        cocosCallbacks = true;
        installEngineListeners();
    }

    /**
     * The Cocos host registers here the listener that MopubCocosPlugin and RealNameCocosPlugin
     * answer through.
     */
    public static void setCocosPluginListener(CocosPluginListener listener) {
        // Read back by the plugins through getCocosPluginListener and used by sendToEngine.
        // Passing null turns that engine path off.
        cocosPluginListener = listener;
    }

    public static CocosPluginListener getCocosPluginListener() {
        return cocosPluginListener;
    }

    public interface CocosPluginListener {
        void callBackToCocos(String event, String payload);
    }

    /**
     * A single EngineAdsListener fills the rewarded, interstitial and native slots and all three
     * interact slots, so every kind of ad reaches the engine in the same way.
     */
    private static void installEngineListeners() {
        EngineAdsListener listener = new EngineAdsListener();
        JDAdMasterManager.rewardedVideoListener = listener;
        interstitialAdListener = listener;
        nativeAdListener = listener;
        JDInteractManager.getInstance().setInteractAdListener(listener);
        JDInteractManager.getInstance().setImageInteractAdListener(listener);
        JDInteractManager.getInstance().setVideoInteractListener(listener);
        // LansaNiaInterstitial events are adapted here. Load and failure events report the ad unit
        // id as placementId, while shown, clicked and dismissed report
        // getCurrentTryToShowGameEntry. Events that carry ad info take it from the last ad
        // response.
        LansaNiaInterstitial.globalListener = new LansaNiaInterstitial.InterstitialAdListener() {
            @Override
            public void onInterstitialLoaded(LansaNiaInterstitial interstitial) {
                interstitialAdListener.onInterstitialLoaded(interstitial.getAdUnitId(), ReportManager.getAdInfo(interstitial.getLastAdResponse()));
            }

            @Override
            public void onInterstitialFailed(LansaNiaInterstitial interstitial, LansaNiaErrorCode errorCode) {
                // The error's numeric code becomes errorCode and its toString text becomes
                // errorMsg.
                interstitialAdListener.onInterstitialFailed(interstitial.getAdUnitId(), errorCode.getCode(), errorCode.toString());
            }

            @Override
            public void onInterstitialShown(LansaNiaInterstitial interstitial) {
                interstitialAdListener.onInterstitialShown(interstitial.getCurrentTryToShowGameEntry(), ReportManager.getAdInfo(interstitial.getLastAdResponse()));
            }

            @Override
            public void onInterstitialClicked(LansaNiaInterstitial interstitial) {
                interstitialAdListener.onInterstitialClicked(interstitial.getCurrentTryToShowGameEntry(), ReportManager.getAdInfo(interstitial.getLastAdResponse()));
            }

            @Override
            public void onInterstitialDismissed(LansaNiaInterstitial interstitial) {
                interstitialAdListener.onInterstitialDismissed(interstitial.getCurrentTryToShowGameEntry(), ReportManager.getAdInfo(interstitial.getLastAdResponse()));
            }
        };
    }

    /**
     * One event can go to both engines. With neither flag set, the event is dropped.
     */
    private static void sendToEngine(String method, String message) {
        if (unityCallbacks) {
            MopubUnityPlugin.callBackToUnity(MopubUnityPlugin.UNITY_CLASS, method, message);
        }
        if (cocosCallbacks && cocosPluginListener != null) {
            cocosPluginListener.callBackToCocos(method, message);
        }
    }

    // ------------------------------------------------------------------ online params

    public interface InGameOnlineParamsListener {
        void onlineParamsUpdate(Map<String, String> params);
    }

    /**
     * The listener gets the params known now, if any, and again on each update.
     */
    public static void getInGameOnlineParams(InGameOnlineParamsListener listener) {
        // The listener receives a copy, so it cannot change the stored map. An empty map means no
        // immediate call.
        onlineParamsListener = listener;
        if (!onlineParams.isEmpty()) {
            listener.onlineParamsUpdate(new HashMap<>(onlineParams));
        }
    }

    /**
     * Online params from the ad config ("onlineParams") or from SDK init.
     */
    public static void updateOnlineParams(Map<String, String> params) {
        // New keys are added and matching keys overwritten; a key absent from params keeps its old
        // value. For example, {a=1} followed by {b=2} sends {a=1, b=2}.
        onlineParams.putAll(params);
        if (onlineParamsListener != null) {
            onlineParamsListener.onlineParamsUpdate(new HashMap<>(onlineParams));
        }
    }

    // ------------------------------------------------------------------ rewarded and interstitial

    public static boolean hasRewardedVideo(String gameEntry) {
        return JDAdMasterManager.hasRewardedVideo(gameEntry);
    }

    public static void showVideoAd(final String gameEntry) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the main thread. When showRewardedVideo returns false, the rewarded
                // listener is told with the NETWORK_INVALID_STATE code, so the engine still gets
                // an answer.
                if (!JDAdMasterManager.showRewardedVideo(gameEntry) && JDAdMasterManager.rewardedVideoListener != null) {
                    JDAdMasterManager.rewardedVideoListener.onRewardedVideoPlaybackError(gameEntry,
                            LansaNiaErrorCode.NETWORK_INVALID_STATE.getCode(), "no rewarded video loaded");
                }
            }
        });
    }

    public static boolean hasInterstitial(String gameEntry) {
        return JDAdMasterManager.hasInterstitial(gameEntry);
    }

    public static void showInterstitialAd(final String gameEntry) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The same fallback as showVideoAd, but sent through interstitialAdListener, which
                // stays null until an engine callback is set.
                if (!JDAdMasterManager.showInterstitial(gameEntry) && interstitialAdListener != null) {
                    interstitialAdListener.onInterstitialFailed(gameEntry,
                            LansaNiaErrorCode.NETWORK_INVALID_STATE.getCode(), "no interstitial loaded");
                }
            }
        });
    }

    // ------------------------------------------------------------------ smart (interact) ads

    public static boolean hasSmartAd(String gameEntry) {
        // The entry's smart ad type is looked up from JDAdMasterManager on each call.
        return JDInteractManager.getInstance().hasInteract(gameEntry, JDAdMasterManager.getSmartAdType(gameEntry), null);
    }

    public static void showSmartAd(final String gameEntry) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The result of showInteract is not checked, so no fallback event is sent as in
                // showVideoAd.
                JDInteractManager.getInstance().showInteract(gameEntry, JDAdMasterManager.getSmartAdType(gameEntry), null);
            }
        });
    }

    // ------------------------------------------------------------------ banner and native

    /**
     * A banner of the given height in pixels, full width at the bottom of the game's screen.
     */
    public static void showBanner(final int height) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The "banner" key is held from the start of loading, so calls made while a banner
                // loads or shows do nothing until dismissBanner. If every unit fails, the key is
                // gone and a later call tries again. The key serves as both game entry and ad
                // type, and with top at 0 Gravity.BOTTOM pins the banner to the bottom.
                if (!placedAds.containsKey("banner")) {
                    showPlacedAd("banner", "banner", JDAdMasterManager.getAdUnits("banner"), 0, 0, height, Gravity.BOTTOM);
                }
            }
        });
    }

    public static void dismissBanner() {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // This also cancels a banner that is still loading: its placeholder goes, so the
                // load's callbacks find a different entry or none and stop.
                removePlacedAd("banner");
            }
        });
    }

    public static boolean hasNativeAd(String gameEntry) {
        // True when the entry is not disabled and at least one native unit is configured. It does
        // not say whether a creative has loaded.
        return !JDAdMasterManager.disabledGameEntries.contains(gameEntry) && !JDAdMasterManager.getAdUnits("native").isEmpty();
    }

    /**
     * A native ad, full width, its top edge startHeight pixels below the top of the game's screen
     * and adHeight pixels high.
     */
    public static void showNativeAdFixed(final String gameEntry, final int startHeight, final int adHeight) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // An entry that is already placed or loading is left alone. startHeight becomes
                // the top margin under Gravity.TOP, so (entry, 100, 300) covers pixels 100 to 400
                // from the top.
                if (hasNativeAd(gameEntry) && !placedAds.containsKey(gameEntry)) {
                    showPlacedAd(gameEntry, "native", JDAdMasterManager.getAdUnits("native"), 0, startHeight, adHeight, Gravity.TOP);
                }
            }
        });
    }

    public static void closeNativeAd(final String gameEntry) {
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // onNativeAdDismissed fires only when something was removed. That includes a smart
                // image ad placed under the same key, and a native ad still loading, which is
                // cancelled.
                if (removePlacedAd(gameEntry) && nativeAdListener != null) {
                    nativeAdListener.onNativeAdDismissed(gameEntry);
                }
            }
        });
    }

    /**
     * One entry of placedAds. view and response stay null while the ad loads and are set together
     * once the creative is added; smart image entries never get a response.
     */
    private static class PlacedAd {
        View view;
        String adType;
        AdResponse response;
    }

    /**
     * Walks the type's ad units in order; the first creative that loads is shown as the image ad
     * view of LansaNiaImageInteract, placed as asked.
     */
    private static void showPlacedAd(final String gameEntry, final String adType, final List<String> units, final int unitIndex,
                                     final int top, final int height, final int gravity) {
        // The chain ends when the units run out or no activity is known. It logs once and leaves
        // no entry in placedAds.
        if (unitIndex >= units.size() || currentActivity() == null) {
            ReportManager.logError("no " + adType + " ad to show for " + gameEntry);
            return;
        }
        final String unit = units.get(unitIndex);
        // The placeholder is stored before loading, so repeated show calls are skipped and a
        // dismiss during loading can be detected by identity.
        final PlacedAd placed = new PlacedAd();
        placed.adType = adType;
        placedAds.put(gameEntry, placed);
        AdViewController controller = new AdViewController(unit, adType);
        controller.setGameEntry(gameEntry);
        controller.loadAd(new AdViewController.Listener() {
            @Override
            public void onAdResponse(final AdViewController controller, final AdResponse response) {
                // A response with no image URLs is reported as an adapter error, and the
                // controller's loadNext is called.
                if (response.getImage_urls().isEmpty()) {
                    ReportManager.reportAdapterError(response, "no image creative", -1);
                    controller.loadNext();
                    return;
                }
                // These image ads answer to this anonymous listener, not to EngineAdsListener, so
                // they raise no imageInteract events to the engine.
                new LansaNiaImageInteract(response, new BraneLinImageInteractAdListener() {
                    @Override
                    public void imageInteractDidLoad(View view, Size adViewSize, String location, BranelinAdInfo adInfo) {
                        Activity activity = currentActivity();
                        // Identity is checked rather than key presence. After a dismiss and a new
                        // show call the key may hold a newer placeholder, and this late view must
                        // not be added then.
                        if (placedAds.get(gameEntry) != placed || activity == null) {
                            // Dismissed or closed while loading.
                            return;
                        }
                        // FrameLayout params with full width and the requested height. topMargin
                        // is what moves a native ad down from the top; for banners it is 0.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height, gravity);
                        params.topMargin = top;
                        ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, params);
                        // Setting view and response marks the ad as shown, so removePlacedAd will
                        // report the close and count the show. Start-play is reported only after
                        // the view is added.
                        placed.view = view;
                        placed.response = response;
                        ReportManager.reportStartPlayAd(adType, unit, gameEntry, response);
                        // Banners raise no engine events; only the native type notifies
                        // nativeAdListener.
                        if ("native".equals(adType) && nativeAdListener != null) {
                            nativeAdListener.onNativeAdDidShown(gameEntry);
                        }
                    }

                    @Override
                    public void imageInteractDidLoadFailedForEntry(String location, Size size, int errorCode, String msg) {
                        // A creative that fails to load moves on through the same controller, just
                        // like an empty response.
                        controller.loadNext();
                    }

                    @Override
                    public void imageInteractDidTap(View view, Size adViewSize, String location, BranelinAdInfo adInfo) {
                        if ("native".equals(adType) && nativeAdListener != null) {
                            nativeAdListener.onNativeAdClicked(gameEntry);
                        }
                    }
                });
            }

            @Override
            public void onAdFailed(AdViewController controller, LansaNiaErrorCode errorCode) {
                // The failure is reported even if the ad was dismissed in the meantime, but the
                // next unit is tried only while this placeholder is still current. For example,
                // with units [u0, u1], u0 failing starts u1 under a new placeholder, and u1
                // failing stops at the size check.
                ReportManager.reportFailLoadAdError(adType, unit, errorCode, 0);
                if (placedAds.get(gameEntry) == placed) {
                    placedAds.remove(gameEntry);
                    showPlacedAd(gameEntry, adType, units, unitIndex + 1, top, height, gravity);
                }
            }
        });
    }

    private static boolean removePlacedAd(String gameEntry) {
        // Returns true for any entry, even a placeholder still loading. The view is detached from
        // its parent when that parent is a ViewGroup.
        PlacedAd placed = placedAds.remove(gameEntry);
        if (placed == null) {
            return false;
        }
        if (placed.view != null) {
            if (placed.view.getParent() instanceof ViewGroup) {
                ((ViewGroup) placed.view.getParent()).removeView(placed.view);
            }
            // The close report and the show count happen only for ads that reached the screen with
            // a response, so placeholders and smart image entries add nothing.
            if (placed.response != null) {
                ReportManager.reportClosePlayAd(placed.adType, placed.response.getAdUnitId(), gameEntry, placed.response);
                JDAdMasterManager.addShowCount(placed.adType, placed.response.getNetworkType());
            }
        }
        return true;
    }

    private static Activity currentActivity() {
        // The weak reference wins; MopubUnityPlugin.mActivity is used when it is empty or its
        // activity was collected.
        Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            activity = MopubUnityPlugin.mActivity;
        }
        return activity;
    }

    // ------------------------------------------------------------------ activity lifecycle

    public static void onStart(Activity activity) {
        // onStart and onResume both point activityRef and JDAdMasterManager at the activity that
        // is coming to the front.
        activityRef = new WeakReference<>(activity);
        JDAdMasterManager.setActivity(activity);
    }

    public static void onResume(Activity activity) {
        activityRef = new WeakReference<>(activity);
        JDAdMasterManager.setActivity(activity);
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "BraneLinSDK onPause:" + activity);
    }

    public static void onStop(Activity activity) {
        Log.d(TAG, "BraneLinSDK onStop:" + activity);
    }

    /**
     * The ads placed on this activity's screen go with it.
     */
    public static void onDestroy(Activity activity) {
        // Iterates over a copy because removePlacedAd removes entries from the map. Views whose
        // root is this activity's decor view are removed, and so are placeholders still loading,
        // whose late callbacks then find no entry.
        for (String entry : new HashMap<>(placedAds).keySet()) {
            PlacedAd placed = placedAds.get(entry);
            if (placed.view == null || placed.view.getRootView() == activity.getWindow().getDecorView()) {
                removePlacedAd(entry);
            }
        }
        // The reference is cleared only when this activity is the current one, so destroying an
        // older activity keeps the newer one.
        if (currentActivity() == activity) {
            activityRef = null;
        }
    }

    // ------------------------------------------------------------------ the engine listener

    private static JSONObject adInfoJson(BranelinAdInfo info) {
        // A null info gives an empty object. Only the network type, placement id and ad unit id
        // are copied.
        JSONObject json = new JSONObject();
        if (info != null) {
            try {
                json.put("networkType", info.getNetworkType());
                json.put("placementId", info.getPlacementId());
                json.put("adUnitId", info.getAdUnitId());
            } catch (Exception e) {
                Log.e(TAG, "adInfoJson:" + e);
            }
        }
        return json;
    }

    private static String json(Object... pairs) {
        JSONObject json = new JSONObject();
        try {
            // Reads the arguments as key, value pairs, and an odd last key is ignored.
            // BranelinAdInfo values become nested objects and a null value leaves its key out. For
            // example, json("placementId", "e", "errorCode", 3) gives
            // {"placementId":"e","errorCode":3}.
            for (int i = 0; i + 1 < pairs.length; i += 2) {
                json.put((String) pairs[i], pairs[i + 1] instanceof BranelinAdInfo ? adInfoJson((BranelinAdInfo) pairs[i + 1]) : pairs[i + 1]);
            }
        } catch (Exception e) {
            // If a failure occurs, the pairs added before it are still returned.
            Log.e(TAG, "json:" + e);
        }
        return json.toString();
    }

    /**
     * Every ad listener of the SDK in one: each event goes to the engine as the method's name,
     * e.g. onRewardedVideoCompleted({"placementId":"entry","adInfo":{...}}).
     */
    private static class EngineAdsListener implements BraneLinRewardedVideoListener, BraneLinInterstitialAdListener,
            BranelinSDKNativeAdListener, BraneLinInteractAdListener, BraneLinImageInteractAdListener, BraneLinVideoInteractListener {

        @Override
        public void onRewardedVideoLoadSuccess(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onRewardedVideoLoadSuccess", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onRewardedVideoLoadFailure(String placementId, int errorCode, String errorMsg) {
            // Failure events carry errorCode and errorMsg in place of adInfo.
            sendToEngine("onRewardedVideoLoadFailure", json("placementId", placementId, "errorCode", errorCode, "errorMsg", errorMsg));
        }

        @Override
        public void onRewardedVideoStarted(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onRewardedVideoStarted", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onRewardedVideoPlaybackError(String placementId, int errorCode, String errorMsg) {
            sendToEngine("onRewardedVideoPlaybackError", json("placementId", placementId, "errorCode", errorCode, "errorMsg", errorMsg));
        }

        @Override
        public void onRewardedVideoCompleted(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onRewardedVideoCompleted", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onRewardedVideoClicked(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onRewardedVideoClicked", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onRewardedVideoClosed(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onRewardedVideoClosed", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onInterstitialLoaded(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onInterstitialLoaded", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onInterstitialFailed(String placementId, int errorCode, String errorMsg) {
            sendToEngine("onInterstitialFailed", json("placementId", placementId, "errorCode", errorCode, "errorMsg", errorMsg));
        }

        @Override
        public void onInterstitialShown(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onInterstitialShown", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onInterstitialDismissed(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onInterstitialDismissed", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onInterstitialClicked(String placementId, BranelinAdInfo entityAdInfo) {
            sendToEngine("onInterstitialClicked", json("placementId", placementId, "adInfo", entityAdInfo));
        }

        @Override
        public void onNativeAdDidShown(String placementId) {
            // Native events carry only placementId, which is the game entry passed to
            // showNativeAdFixed or closeNativeAd.
            sendToEngine("onNativeAdDidShown", json("placementId", placementId));
        }

        @Override
        public void onNativeAdClicked(String placementId) {
            sendToEngine("onNativeAdClicked", json("placementId", placementId));
        }

        @Override
        public void onNativeAdDismissed(String placementId) {
            sendToEngine("onNativeAdDismissed", json("placementId", placementId));
        }

        @Override
        public void interactAdStartLoading(String location, BranelinAdInfo adInfo) {
            // Interact events use the key "location" in place of "placementId".
            sendToEngine("interactAdStartLoading", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void interactAdDidShow(String location, BranelinAdInfo adInfo) {
            sendToEngine("interactAdDidShow", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void interactAdDidAppear(String location, BranelinAdInfo adInfo) {
            sendToEngine("interactAdDidAppear", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void interactAdDidFailToShow(String location, BranelinAdInfo adInfo) {
            sendToEngine("interactAdDidFailToShow", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void interactAdDidClose(String location, BranelinAdInfo adInfo) {
            sendToEngine("interactAdDidClose", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void interactAdReload(String location, BranelinAdInfo adInfo) {
            sendToEngine("interactAdReload", json("location", location, "adInfo", adInfo));
        }

        /**
         * The engine cannot take a View, so the smart ad's image is placed here, centred at its
         * size, until it is tapped (its landing page opens) or closeNativeAd(location) removes it.
         */
        @Override
        public void imageInteractDidLoad(View view, Size adViewSize, String location, BranelinAdInfo adInfo) {
            Activity activity = currentActivity();
            // The image is placed only when an activity is known and nothing is under this
            // location yet; the engine is told either way.
            if (activity != null && !placedAds.containsKey(location)) {
                // A missing or non-positive dimension falls back to WRAP_CONTENT. A size of
                // 300x250 gives a 300 by 250 pixel view centred in the content view.
                int width = adViewSize == null || adViewSize.getWidth() <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : adViewSize.getWidth();
                int height = adViewSize == null || adViewSize.getHeight() <= 0 ? ViewGroup.LayoutParams.WRAP_CONTENT : adViewSize.getHeight();
                ((ViewGroup) activity.findViewById(android.R.id.content)).addView(view, new FrameLayout.LayoutParams(width, height, Gravity.CENTER));
                // Stored without a response, so removing it later reports no close and counts no
                // show.
                PlacedAd placed = new PlacedAd();
                placed.view = view;
                placed.adType = "imageInteract";
                placedAds.put(location, placed);
            }
            // Width and height are the raw size values, or 0 when no size was given.
            sendToEngine("imageInteractDidLoad", json("location", location, "width", adViewSize == null ? 0 : adViewSize.getWidth(),
                    "height", adViewSize == null ? 0 : adViewSize.getHeight(), "adInfo", adInfo));
        }

        @Override
        public void imageInteractDidLoadFailedForEntry(String location, Size size, int errorCode, String msg) {
            sendToEngine("imageInteractDidLoadFailedForEntry", json("location", location, "errorCode", errorCode, "errorMsg", msg));
        }

        @Override
        public void imageInteractDidTap(View view, Size adViewSize, String location, BranelinAdInfo adInfo) {
            // The placed image is removed before the engine hears of the tap. With nothing placed
            // under the location, this removes nothing.
            removePlacedAd(location);
            sendToEngine("imageInteractDidTap", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void videoInteractAdDidStartPlayingVideo(String location, BranelinAdInfo adInfo) {
            // Video interact events pass straight through with only the location and the ad info.
            sendToEngine("videoInteractAdDidStartPlayingVideo", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void videoInteractAdDidEndPlayingVideo(String location, BranelinAdInfo adInfo) {
            sendToEngine("videoInteractAdDidEndPlayingVideo", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void videoInteractDidTap(String location, BranelinAdInfo adInfo) {
            sendToEngine("videoInteractDidTap", json("location", location, "adInfo", adInfo));
        }

        @Override
        public void videoInteractDidPlayError(String location, BranelinAdInfo adInfo) {
            sendToEngine("videoInteractDidPlayError", json("location", location, "adInfo", adInfo));
        }
    }
}
