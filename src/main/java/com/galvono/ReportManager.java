/*
 * Turns ad lifecycle callbacks (config fetch, load start, waterfall responses, load success or
 * failure, show, finish, click, close and web view events) into named analytics events. Each event
 * is a parameter map built on getBaseParams or buildAdParams and handed to JMData.onEvent through
 * sendEvent. Per-unit progress lives in static maps keyed by ad unit id: reportStartLoadAd records
 * the start time, clears the waterfall count, resets the finish flag and stores the loading id,
 * and reportDeliverResponse and deliverAdapterError then add to the count and the failure list.
 * The success and failure reports read those values back, while reportFinishPlayAd sets the finish
 * flag that reportClosePlayAd reports and then clears. The load, show, click and close reports
 * also move the unit's queue entry in JDAdMasterManager to a new AdStatus.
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
import com.base.util.JsonUtil;
import com.base.util.LogUtil;
import com.lansania.common.DefaultAdapterClasses;
import com.lansania.interact.WebViewEvent;
import com.lansania.mobileads.LansaNiaErrorCode;
import com.lansania.network.AdResponse;
import com.branelin.BranelinAdInfo;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Collects ad lifecycle data and reports it as analytics events.
 */
public class ReportManager {
   /**
    * Ad type last seen for each ad unit id, written by reportStartLoadAd through putCustomParam;
    * later puts for the same unit overwrite earlier ones.
    */
   public static HashMap<String, String> customParams = new HashMap<>();
   /**
    * Gates only the Logcat output of logInfo and logError; printOut still receives every message
    * when this is false.
    */
   public static boolean debugEnabled;
   /**
    * Adapter failures collected per loading id (not per ad unit id), so one load attempt's
    * failures stay separate from the next attempt on the same unit.
    */
   public static HashMap<String, JSONArray> adapterErrors = new HashMap<>();
   /**
    * Whether the ad shown on a unit reached its finish callback; set true by reportFinishPlayAd,
    * read and reset to false by reportClosePlayAd, and reset by reportStartLoadAd.
    */
   static HashMap<String, Boolean> finishStates = new HashMap<>();
   /**
    * Wall-clock start of the current load per ad unit id, in milliseconds; getLoadingTime
    * subtracts it from the current time.
    */
   static HashMap<String, Long> loadStartTimes = new HashMap<>();
   /**
    * Current loading id per ad unit id, stored at load start; it links adapter failures and the
    * success or failure event to the same attempt.
    */
   static HashMap<String, String> networkRequestUuids = new HashMap<>();
   /**
    * Number of waterfall responses delivered for the current load of each unit; cleared at load
    * start and reported as waterfallLevel.
    */
   static HashMap<String, Integer> waterfallCounts = new HashMap<>();
   public static String appKey;
   public static String packageName;
   /**
    * Reported as "version" in every base parameter map; stays "1" until setUpBaseParams reads the
    * package's versionName.
    */
   public static String appVersion = "1";
   /**
    * Held weakly so this static field does not keep the context alive; getContext returns null
    * once it is collected.
    */
   public static WeakReference<Context> contextRef;
   public static Map<String, String> extraParams;
   /**
    * One-shot guard for initAdManager so JDAdMasterManager.init runs at most once per process.
    */
   public static Boolean initialized = false;
   /**
    * Last value built by getAdInfo; returned unchanged when getAdInfo is called with a null
    * response.
    */
   private static BranelinAdInfo lastAdInfo;
   public static String logTag = "LManager";
   /**
    * Optional extra sink for log lines; null means logInfo and logError write only to Logcat, and
    * only when debugEnabled is set.
    */
   private static LogUtil.PrintOut printOut;
   public static String puid = "";
   /**
    * Makes reportBatchLoadFinish send its event once; it is set only after sendEvent returns, so a
    * send that throws leaves it false and a later call tries again.
    */
   private static boolean batchFinished = false;
   public static String sdkVersion = "3.2.4";
   public static String uid = "";
   /**
    * Counts every reportStartLoadAd call that gets as far as the increment; reported as
    * adunitNumber by reportBatchLoadFinish.
    */
   public static long totalLoadCount = 0;

   /**
    * Replaces the extra log sink; passing null turns it off.
    */
   public static void setPrintOut(LogUtil.PrintOut newPrintOut) {
      printOut = newPrintOut;
   }

   /**
    * Base parameters are set before the ad manager starts, so the context and version are in place
    * when JDAdMasterManager.init runs.
    */
   public static void init(Context context, String puid, String appKey, Map<String, String> extraParams) {
      setUpBaseParams(context, puid, appKey, extraParams);
      initAdManager(context);
   }

   /**
    * Returns the package's integer versionCode as text, or "1" when the package manager cannot
    * find the app's own package.
    */
   public static String getAppVersionCode(Context context) {
      PackageManager packageManager = context.getPackageManager();
      String s = "1";
      try {
         PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
         // Concatenating with "" turns the int into its decimal string, e.g. versionCode 42 gives
         // "42".
         s = "" + packageInfo.versionCode;
         return s;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
         return s;
      }
   }

   /**
    * Sends the message to printOut under the "LManager---e" label and, only when debugEnabled, to
    * Logcat at error level; any exception from either sink is caught so logging never breaks the
    * caller.
    */
   public static void logError(String message) {
      try {
         if (printOut != null) {
            printOut.outPut("LManager---e", message);
         }
         if (debugEnabled) {
            Log.e(logTag, message);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Starts a fresh mutable map on every call, so callers may add event-specific keys without
    * affecting other events.
    */
   public static Map<String, Object> getBaseParams() {
      HashMap<String, Object> hashMap = new HashMap<>();
      hashMap.put("SdkVersion", sdkVersion);
      hashMap.put("os", "ANDROID");
      hashMap.put("version", appVersion);
      // The rule, road and model names come from JDAdMasterManager static fields and are left out
      // while they are null, so events sent before they are set carry fewer keys.
      String str = JDAdMasterManager.ruleName;
      if (str != null) {
         hashMap.put("ruleName", str);
      }
      str = JDAdMasterManager.roadName;
      if (str != null) {
         hashMap.put("roadName", str);
      }
      str = JDAdMasterManager.adModelName;
      if (str != null) {
         hashMap.put("adModelName", str);
      }
      // An empty uid is omitted rather than sent as an empty value; setUid never stores an empty
      // one, but the field starts as "".
      if (uid != null && uid.length() != 0) {
         hashMap.put("uid", uid);
      }
      return hashMap;
   }

   /**
    * Returns null both before setUpBaseParams has stored a context and after the weakly held
    * context has been collected.
    */
   public static Context getContext() {
      Context context;
      if (contextRef != null) {
         context = contextRef.get();
      } else {
         context = null;
      }
      return context;
   }

   public static String getSdkVersion() {
      return sdkVersion;
   }

   /**
    * Returns 0 for a unit with no recorded responses, e.g. right after reportStartLoadAd removed
    * its entry, so the first failure report of an attempt with no deliveries shows waterfallLevel
    * 0.
    */
   public static int getWaterfallCount(String adUnitId) {
      int count = 0;
      try {
         if (waterfallCounts != null) {
            Integer integer = waterfallCounts.get(adUnitId);
            if (integer == null) {
               count = 0;
            } else {
               count = integer;
            }
         } else {
            Log.i(logTag, "Err-get_count_in_map_water_fall===is null");
         }
      } catch (Exception e) {
         Log.i(logTag, "Err-get_count_in_map_water_fall");
      }
      return count;
   }

   /**
    * HashMap.get yields null for a unit that was never flagged, so this can return null rather
    * than false; reportClosePlayAd puts that value into isFinish as it is.
    */
   public static Boolean getFinishState(String adUnitId) {
      Boolean finishState = false;
      try {
         finishState = finishStates.get(adUnitId);
      } catch (Exception e) {
      }
      return finishState;
   }

   /**
    * Info-level twin of logError: the message goes to printOut under "LManager---i" and to Logcat
    * only when debugEnabled.
    */
   public static void logInfo(String message) {
      try {
         if (printOut != null) {
            printOut.outPut("LManager---i", message);
         }
         if (debugEnabled) {
            Log.i(logTag, message);
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Unlike setUid, this accepts null and empty values and stores them as given.
    */
   public static void setPuid(String newPuid) {
      puid = newPuid;
   }

   // Logs the message line by line, splitting lines longer than 4000 characters.
   public static void logLongMessage(String message) {
      try {
         // Each pass of the outer loop handles one line, ending at the next newline or at the end
         // of the message.
         int n = message.length();
         int i = 0;
         while (i < n) {
            int k = message.indexOf('\n', i);
            if (k == -1) {
               k = n;
            }
            while (true) {
               // A line is cut into pieces of at most 4000 characters; e.g. a 9000-character
               // message without newlines is logged as 0–4000, 4000–8000 and 8000–9000, after
               // which i becomes 9001 and the loop ends.
               int m = Math.min(k, 4000 + i);
               logInfo(message.substring(i, m));
               if (m >= k) {
                  // Moving past m + 1 skips the newline itself, so it is never printed at the
                  // start of the next line.
                  i = m + 1;
                  break;
               }
               i = m;
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }
   }

   /**
    * Clearing the entry makes the next getWaterfallCount return 0 and the next addWaterfallCount
    * start again from 1.
    */
   public static void removeWaterfallCount(String adUnitId) {
      try {
         if (waterfallCounts != null) {
            waterfallCounts.remove(adUnitId);
         }
      } catch (Exception e) {
         Log.i(logTag, "Err-get_count_in_map_water_fall");
      }
   }

   /**
    * Null and empty values are ignored, so a once-set uid cannot be cleared through this setter.
    */
   public static void setUid(String newUid) {
      if (newUid != null && newUid.length() > 0) {
         uid = newUid;
      }
   }

   /**
    * Adds adUnitId and adType to the base parameters only when they are non-empty; e.g. a null
    * adType leaves the key out entirely.
    */
   public static Map<String, Object> buildAdParams(String adUnitId, String adType) {
      Map<String, Object> map = getBaseParams();
      if (adUnitId != null && adUnitId.length() > 0) {
         map.put("adUnitId", adUnitId);
      }
      if (adType != null && adType.length() > 0) {
         map.put("adType", adType);
      }
      return map;
   }

   /**
    * Labels a network by substring tests on the lower-cased class name; the first test that
    * matches wins, so the order of the branches decides the label when a name holds more than one
    * keyword.
    */
   public static String getNetworkName(String className) {
      String lowerName = className.toLowerCase();
      // indexOf > 0 needs the keyword after the first character, so a name that starts with the
      // keyword does not match that branch.
      if (lowerName.indexOf("ironsource") > 0) {
         return "ironsource";
      } else if (lowerName.indexOf("facebook") > 0) {
         return "facebook";
      } else if (lowerName.indexOf("googleplayservices") > 0) {
         return "admob";
      } else if (lowerName.indexOf("vungle") > 0) {
         return "vungle";
      } else if (lowerName.indexOf("applovin") > 0) {
         return "applovin";
      } else if (lowerName.indexOf("adcolony") > 0) {
         return "adcolony";
      } else if (lowerName.indexOf("chuanshanjia") > 0) {
         return "toutiao";
      } else if (lowerName.indexOf("unity") > 0) {
         return "unity";
      } else if (lowerName.indexOf("mintegral") > 0) {
         return "mtg";
      } else if (lowerName.indexOf("xiaomi") > 0) {
         return "xiaomi";
      } else if (lowerName.indexOf("gdt") > 0) {
         return "gdt";
      } else if (lowerName.indexOf("baidu") > 0) {
         return "baidu";
      } else if (lowerName.indexOf("tiktok") > 0) {
         return "tiktok";
      } else if (lowerName.indexOf("fyber") > 0) {
         return "fyber";
      } else if (className.indexOf("LansaNiaRewardedVideo") <= 0 && className.indexOf("LansaNiaInterstitial") <= 0) {
         if (lowerName.indexOf("ks") > 0) {
            return "ks";
         } else if (lowerName.indexOf("amazon") > 0) {
            return "amazon";
         } else if (lowerName.indexOf("mmediation") > 0) {
            return "mmediation";
         } else if (lowerName.indexOf("interact") > 0) {
            return "interact";
         } else {
            // Anything unmatched falls back to the literal "unknow".
            return lowerName.indexOf("max") > 0 ? "max" : "unknow";
         }
      } else {
         return "jmopub";
      }
   }

   /**
    * Loads a class by name through reflection, builds it with the context and calls its
    * getUid(Context); this needs that class on the classpath with a public Context constructor and
    * a public getUid(Context) method.
    */
   public static String fetchPuidFromBase(Context context) {
      try {
         Class<?> cls = Class.forName("com.jdtech.jmdata.common.model.FingerInfo");
         Constructor<?> constructor = cls.getConstructor(Context.class);
         Object instance = constructor.newInstance(context);
         Method method = cls.getMethod("getUid", Context.class);
         String puid = (String) method.invoke(instance, context);
         Log.e("LManager", "getPuid From base:" + puid);
         return puid;
      } catch (Exception e) {
         Log.e("LManager", "getPuid--ERROR");
         // Any reflection failure (class absent, no such constructor or method, or an exception
         // thrown inside them) yields the placeholder "unknow" instead of propagating.
         return "unknow";
      }
   }

   /**
    * Returns null for a unit that has no loading id stored yet, and "" only if the lookup itself
    * throws; callers such as deliverAdapterError treat both as "no current attempt".
    */
   public static String getNetworkRequestUuid(String adUnit) {
      try {
         if (networkRequestUuids == null) {
            networkRequestUuids = new HashMap<>();
         }
         return networkRequestUuids.get(adUnit);
      } catch (Exception e) {
         Log.e(logTag, "getCurrentNetworkRequestUUid--Error");
         e.printStackTrace();
         return "";
      }
   }

   /**
    * Stores the context weakly, the app key, the extra parameters and the package name, and reads
    * the version name that getBaseParams reports.
    */
   public static void setUpBaseParams(Context context, String puid, String appKey, Map<String, String> extraParams) {
      try {
         // On a missing package the version keeps its previous value, "1" by default.
         appVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
      } catch (PackageManager.NameNotFoundException e) {
         e.printStackTrace();
      }
      getAppVersionCode(context);
      Log.i(logTag, "setUpBaseParams-puid:" + puid);
      if (context == null) {
         logError("setUpBaseParams-mContext:is null");
      } else {
         contextRef = new WeakReference<>(context);
         logInfo("setUpBaseParams-mContext:not null");
      }
      com.galvono.ReportManager.appKey = appKey;
      // A null or empty puid keeps the value already held, e.g. one set earlier by setPuid.
      if (puid != null && puid.length() > 0) {
         com.galvono.ReportManager.puid = puid;
      }
      com.galvono.ReportManager.extraParams = extraParams;
      packageName = context.getPackageName();
   }

   /**
    * Keeps one value per ad unit id; the map is recreated if it has been set to null.
    */
   public static void putCustomParam(String adUnitID, String value) {
      if (customParams == null) {
         customParams = new HashMap<>();
      }
      customParams.put(adUnitID, value);
   }

   /**
    * Sends the start-of-show event and marks the unit's queue entry as showing; every step sits in
    * a try, so a failure after this point drops the event and only logs
    * "LansaniaStartPlayAd===ERR".
    */
   public static void reportStartPlayAd(String adType, String adUnit, String gameEntrance, AdResponse adResponse) {
      logInfo("LansaniaStartPlayAd adType:" + adType);
      try {
         String entrance;
         // For rewarded ads the entrance comes from JDAdMasterManager rather than from the
         // caller's gameEntrance argument.
         if (adType.equals("reward")) {
            entrance = JDAdMasterManager.getGameEntrance(adUnit);
         } else {
            entrance = gameEntrance;
         }
         Map<String, Object> map = new HashMap<>();
         // Mediated responses ("max" or "mmediation") build the map from the response itself,
         // without base parameters; other responses start from buildAdParams and take the
         // placement price from JDAdMasterManager.
         if ("max".equals(adResponse.getNetworkType()) || "mmediation".equals(adResponse.getNetworkType())) {
            putIfNotEmpty("adUnitId", adResponse.getmAdUnitId(), map);
            putIfNotEmpty("adType", adType, map);
            putIfNotEmpty("mediation", adResponse.getNetworkType(), map);
            putIfNotEmpty("placementPrice", adResponse.getPlacementPrice(), map);
            putIfNotEmpty("totalRewardIndex", adResponse.getTotalRewardIndex(), map);
            putIfNotEmpty("totalEcpmSum", adResponse.getTotalEcpmSum(), map);
         } else {
            map = buildAdParams(adUnit, adType);
            try {
               map.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnit));
            } catch (Exception e) {
               Log.e(logTag, "LansaniaStartPlayAd---ERROR");
               e.printStackTrace();
            }
         }
         // The price values come from URL-encoded pairs in the response's click-tracking URL; a
         // price not found there is left out of the event.
         String adSource = getAdSource(adResponse);
         String placementId = getPlacementId(adResponse);
         String bidPrice = extractTrackingParam(adResponse, "bid_price");
         String chargePrice = extractTrackingParam(adResponse, "charge_price");
         String ascPrice = extractTrackingParam(adResponse, "asc_price");
         putIfNotEmpty("bidPrice", bidPrice, map);
         putIfNotEmpty("chargePrice", chargePrice, map);
         putIfNotEmpty("ascPrice", ascPrice, map);
         putIfNotEmpty("AdEntrance", entrance, map);
         putIfNotEmpty("adSource", adSource, map);
         putIfNotEmpty("adPlacementId", placementId, map);
         putEndcardParams(adResponse, map);
         try {
            // The cache status is looked up with the caller's gameEntrance, not with the entrance
            // resolved for rewarded ads above.
            Map cacheStatus = JDAdMasterManager.getCacheStatus(adUnit, gameEntrance, adType);
            map.put("cacheStatus", cacheStatus);
            for (Map.Entry entry : (Set<Map.Entry>) cacheStatus.entrySet()) {
            }
         } catch (Exception e) {
            Log.e(logTag, "LansaniaStartPlayAd---ERROR");
            e.printStackTrace();
         }
         try {
            // The queue update runs after the parameters are gathered, and a failure here is
            // logged without stopping the event.
            JDAdMasterManager.modifyAdsQueue(adUnit, AdStatus.AD_STATUS_SHOWING, getPlacementId(adResponse));
         } catch (Exception e) {
            logError("onRewardedVideoStarted---err---video");
         }
         // Interactive ad types overwrite AdEntrance with the response's own game entry and add
         // the page and video URLs.
         switch (adResponse.getAdType()) {
            case "videoInteract":
            case "interact":
            case "imageInteract":
               putIfNotEmpty("AdEntrance", adResponse.getGameEntry(), map);
               putIfNotEmpty("url", adResponse.getUrl(), map);
               putIfNotEmpty("video", adResponse.getVideoUrl(), map);
               Log.d(logTag, "LansaniaStartPlayAd videoUrl:" + adResponse.getVideoUrl());
               break;
         }
         // The event name is the "myhub"-prefixed key passed through DefaultAdapterClasses.RHub,
         // as in every report method here.
         sendEvent(DefaultAdapterClasses.RHub("myhubStartPlayAd"), map);
         Log.i(logTag, "LansaniaStartPlayAd-------AdEntrance==" + entrance + "===adType:" + adType + "===adUnit:" + adUnit + "===adSource:" + getAdSource(adResponse) + "======adPlacementId:" + getPlacementId(adResponse) + "===chargePrice:" + chargePrice);
      } catch (Exception e) {
         Log.i(logTag, "LansaniaStartPlayAd===ERR");
      }
   }

   /**
    * Sends only the base parameters; any exception is logged and swallowed.
    */
   public static void reportInit() {
      try {
         Log.i(logTag, "LansaniaInit");
         sendEvent(DefaultAdapterClasses.RHub("myhubInit"), getBaseParams());
      } catch (Exception e) {
         Log.i(logTag, "LansaniaInit===ERR");
      }
   }

   /**
    * The log line reads the device's advertising id through FingerInfo; if that throws, the catch
    * means the init-success event is not sent.
    */
   public static void reportInitSucc() {
      try {
         Log.i(logTag, "LansaniaInitSucc===idfa:" + FingerInfo.getFinger(getContext()).getIdfa());
         sendEvent(DefaultAdapterClasses.RHub("myhubInitSucc"), getBaseParams());
      } catch (Exception e) {
         Log.i(logTag, "LansaniaInitSucc===ERR");
      }
   }

   /**
    * Marks the unit ready for click or close and sets its finish flag before sending the event, so
    * a later reportClosePlayAd reports isFinish true.
    */
   public static void reportFinishPlayAd(String adType, String adUnitID, String gameEntrance, AdResponse adResponse) {
      // Reads adResponse before the try, so a null response throws to the caller instead of being
      // swallowed.
      logInfo("LansaNiaFinishPlayAd mAdResponse:" + adResponse.toString());
      try {
         if (adType.equals("reward")) {
            gameEntrance = JDAdMasterManager.getGameEntrance(adUnitID);
         }
         try {
            JDAdMasterManager.modifyAdsQueue(adUnitID, AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getPlacementId(adResponse));
         } catch (Exception e) {
            logError("ModifyAdsQueue---Error---onRewardedVideoCompleted");
         }
         // The flag is set even when the queue update above fails, since that failure is caught on
         // its own.
         setFinishState(adUnitID, true);
         Map<String, Object> customMap = new HashMap<>();
         // Same two-way parameter setup as reportStartPlayAd: mediated responses use their own ad
         // unit id and price, others use buildAdParams plus JDAdMasterManager's price.
         if ("max".equals(adResponse.getNetworkType()) || "mmediation".equals(adResponse.getNetworkType())) {
            putIfNotEmpty("adUnitId", adResponse.getmAdUnitId(), customMap);
            putIfNotEmpty("adType", adType, customMap);
            putIfNotEmpty("mediation", adResponse.getNetworkType(), customMap);
            putIfNotEmpty("placementPrice", adResponse.getPlacementPrice(), customMap);
         } else {
            customMap = buildAdParams(adUnitID, adType);
            try {
               customMap.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitID));
            } catch (Exception e2) {
               logError("LansaniaFinishPlayAd--get place error");
            }
         }
         String adSource = getAdSource(adResponse);
         String placementId = getPlacementId(adResponse);
         String mpPrice = getMpPrice(adResponse);
         String bidPrice = extractTrackingParam(adResponse, "bid_price");
         String chargePrice = extractTrackingParam(adResponse, "charge_price");
         String ascPrice = extractTrackingParam(adResponse, "asc_price");
         putIfNotEmpty("bidPrice", bidPrice, customMap);
         putIfNotEmpty("chargePrice", chargePrice, customMap);
         putIfNotEmpty("ascPrice", ascPrice, customMap);
         putIfNotEmpty("MpPrice", mpPrice, customMap);
         putIfNotEmpty("AdEntrance", gameEntrance, customMap);
         putIfNotEmpty("adSource", adSource, customMap);
         putIfNotEmpty("adPlacementId", placementId, customMap);
         putEndcardParams(adResponse, customMap);
         // Only the "videoInteract" type adds the page and video URLs here, unlike
         // reportStartPlayAd, which does so for three interactive types.
         if ("videoInteract".equals(adResponse.getAdType())) {
            putIfNotEmpty("AdEntrance", adResponse.getGameEntry(), customMap);
            putIfNotEmpty("url", adResponse.getUrl(), customMap);
            putIfNotEmpty("video", adResponse.getVideoUrl(), customMap);
            Log.e(logTag, "LansaniaFinishPlayAd videoUrl:" + adResponse.getVideoUrl());
         }
         sendEvent(DefaultAdapterClasses.RHub("myhubFinishPlayAd"), customMap);
         Log.i(logTag, "LansaniaFinishPlayAd-------AdEntrance==" + gameEntrance + "===adType:" + adType + "===adUnit:" + adUnitID + "===adSource:" + getAdSource(adResponse) + "===chargePrice:" + chargePrice + "===adPlacementId:" + getPlacementId(adResponse));
      } catch (Exception e3) {
         Log.i(logTag, "LansaniaFinishPlayAd===ERR");
      }
   }

   /**
    * Opens a new load attempt for the unit; the steps below reset the per-unit state that the
    * later success and failure reports read.
    */
   public static void reportStartLoadAd(String adType, String adUnitId, String adLoadingId, AdResponse adResponse) {
      try {
         try {
            JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_ING, "");
         } catch (Exception e) {
            logError("LansaniaStartLoadAd---ModifyAdsQueue---err---video");
         }
         // Resets run in this order: remember the ad type, stamp the start time, clear the
         // waterfall count, clear the finish flag and store the new loading id; skipping any of
         // them would let values from the previous attempt leak into the next report.
         putCustomParam(adUnitId, adType);
         recordLoadStartTime(adUnitId);
         removeWaterfallCount(adUnitId);
         setFinishState(adUnitId, false);
         putNetworkRequestUuid(adUnitId, adLoadingId);
         Map<String, Object> extraParams = buildAdParams(adUnitId, adType);
         putIfNotEmpty("adLoadingId", adLoadingId, extraParams);
         if (adResponse != null) {
            putIfNotEmpty("AdEntrance", adResponse.getGameEntry(), extraParams);
            String size = null;
            try {
               // android.util.Size exists only from API 21, so older devices send no size key.
               if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                  // Size.toString renders as width x height, e.g. 320 and 50 give "320x50".
                  size = new Size(adResponse.getWidth(), adResponse.getHeight()).toString();
               }
               putIfNotEmpty("size", size, extraParams);
            } catch (Exception e) {
               e.printStackTrace();
            }
         }
         // Counted before sending, so a load whose send throws is still included in the batch
         // total.
         totalLoadCount = totalLoadCount + 1L;
         sendEvent(DefaultAdapterClasses.RHub("myhubStartLoadAd"), extraParams);
         logInfo("LansaniaStartLoadAd sendEvent:" + extraParams);
         Log.i(logTag, String.format("LansaniaStartLoadAd adType:%-15s adUnitId:%-25s adLoadingId%-25s:", adType, adUnitId, adLoadingId));
      } catch (Exception e2) {
         Log.i(logTag, "LansaniaStartLoadAd===ERR");
      }
   }

   /**
    * Sends the close event with the unit's finish flag and then clears it, so each show reports
    * isFinish once.
    */
   public static void reportClosePlayAd(String adType, String adUnitID, String gameEntrance, AdResponse adResponse) {
      // Reads adResponse before the try, so a null response throws to the caller.
      logInfo("closePlayAd mAdResponse:" + adResponse.toString());
      try {
         if (adType.equals("reward")) {
            gameEntrance = JDAdMasterManager.getGameEntrance(adUnitID);
         }
         try {
            JDAdMasterManager.modifyAdsQueue(adUnitID, AdStatus.AD_STATUS_CLOSE_ADD, getPlacementId(adResponse));
         } catch (Exception e) {
            logError("ModifyAdsQueue---err---video");
         }
         Map<String, Object> customMap = new HashMap<>();
         if ("max".equals(adResponse.getNetworkType()) || "mmediation".equals(adResponse.getNetworkType())) {
            putIfNotEmpty("adUnitId", adResponse.getmAdUnitId(), customMap);
            putIfNotEmpty("adType", adType, customMap);
            putIfNotEmpty("mediation", adResponse.getNetworkType(), customMap);
            putIfNotEmpty("placementPrice", adResponse.getPlacementPrice(), customMap);
         } else {
            customMap = buildAdParams(adUnitID, adType);
            try {
               customMap.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitID));
            } catch (Exception e2) {
               logError("closePlayAd--get place error");
            }
         }
         String adSource = getAdSource(adResponse);
         String placementId = getPlacementId(adResponse);
         String mpPrice = getMpPrice(adResponse);
         // Read before any change to the flag; it is true only if reportFinishPlayAd ran for this
         // unit since the last reset, and may be null if the unit was never flagged.
         Boolean finishState = getFinishState(adUnitID);
         String bidPrice = extractTrackingParam(adResponse, "bid_price");
         String chargePrice = extractTrackingParam(adResponse, "charge_price");
         String ascPrice = extractTrackingParam(adResponse, "asc_price");
         putIfNotEmpty("bidPrice", bidPrice, customMap);
         putIfNotEmpty("chargePrice", chargePrice, customMap);
         putIfNotEmpty("ascPrice", ascPrice, customMap);
         putIfNotEmpty("AdEntrance", gameEntrance, customMap);
         putIfNotEmpty("MpPrice", mpPrice, customMap);
         putIfNotEmpty("adSource", adSource, customMap);
         putIfNotEmpty("adPlacementId", placementId, customMap);
         customMap.put("isFinish", finishState);
         putEndcardParams(adResponse, customMap);
         putIfNotEmpty("url", adResponse.getUrl(), customMap);
         putIfNotEmpty("video", adResponse.getVideoUrl(), customMap);
         sendEvent(DefaultAdapterClasses.RHub("myhubClosePlayAd"), customMap);
         // Clearing after the send means a close event that throws leaves the flag set for the
         // next close report.
         setFinishState(adUnitID, false);
      } catch (Exception e3) {
         Log.i(logTag, "closePlayAd===ERR");
      }
   }

   /**
    * Counts one more waterfall response for the unit; e.g. after a load start and three deliveries
    * the count is 3, which the success or failure report sends as waterfallLevel.
    */
   public static void addWaterfallCount(String adUnitId) {
      try {
         if (waterfallCounts == null) {
            waterfallCounts = new HashMap<>();
         }
         Integer integer = waterfallCounts.get(adUnitId);
         if (integer == null) {
            integer = 0;
         }
         integer += 1;
         waterfallCounts.put(adUnitId, integer);
      } catch (Exception e) {
         Log.i(logTag, "Err-add_count_to_map_water_fall");
      }
   }

   /**
    * Only the first call reaches JDAdMasterManager.init; later calls, including from init, do
    * nothing.
    */
   public static void initAdManager(Context context) {
      if (!initialized.booleanValue()) {
         // The flag is set before the call, so an init that throws is logged but not retried on a
         // later call.
         initialized = true;
         try {
            JDAdMasterManager.init(context);
         } catch (Exception e) {
            logError("classJDAdManager init error");
            e.printStackTrace();
         }
      }
   }

   // Puts the pair only when both key and value are non-blank.
   private static void putIfNotEmpty(String key, String value, Map map) {
      // Values that are only whitespace are skipped as well; e.g. "  " adds nothing, while " 5 "
      // is stored untrimmed.
      if (key != null && value != null && key.trim().length() > 0 && value.trim().length() > 0) {
         map.put(key, value);
      }
   }

   /**
    * Reports a web view event under the name "myhub" plus the given event string, combining ad
    * identity and price with the navigation timing, HTTP code and error from webViewEvent.
    */
   public static void reportWebViewEvent(AdResponse adResponse, WebViewEvent webViewEvent, String event) {
      // Nothing here is wrapped in a try, so a null response or event, or a failing getter, throws
      // to the caller.
      String adUnitID = adResponse.getAdUnitId();
      String adType = adResponse.getAdType();
      String entrance = adResponse.getGameEntry();
      String url = adResponse.getUrl();
      String video = adResponse.getVideoUrl();
      String loadingTime;
      String httpCode;
      String navigationURL;
      Map<String, Object> customMap = buildAdParams(adUnitID, adType);
      String adSource = getAdSource(adResponse);
      String placeId = getPlacementId(adResponse);
      loadingTime = webViewEvent.getLoadingTime();
      String error = webViewEvent.getErrorMsg();
      navigationURL = webViewEvent.getNavigationURL();
      String navigationType = webViewEvent.getNavigationType();
      String navDuration = webViewEvent.getNavDuration();
      httpCode = webViewEvent.getHttpCode();
      String navSession = webViewEvent.getNavSession();
      boolean isPreload = webViewEvent.isPreloading();
      try {
         // A failure to get the price leaves that key out but still sends the event.
         customMap.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitID));
      } catch (Exception e) {
         e.printStackTrace();
      }
      // puid is added only here among the report methods, and only when non-blank.
      putIfNotEmpty("puid", puid, customMap);
      putIfNotEmpty("AdEntrance", entrance, customMap);
      putIfNotEmpty("adSource", adSource, customMap);
      putIfNotEmpty("adPlacementId", placeId, customMap);
      putIfNotEmpty("url", url, customMap);
      putIfNotEmpty("video", video, customMap);
      putIfNotEmpty("loadingTime", loadingTime, customMap);
      putIfNotEmpty("reason", error, customMap);
      putIfNotEmpty("navigationURL", navigationURL, customMap);
      putIfNotEmpty("navigationType", navigationType, customMap);
      putIfNotEmpty("navDuration", navDuration, customMap);
      putIfNotEmpty("httpCode", httpCode, customMap);
      putIfNotEmpty("navSession", navSession, customMap);
      // The preload flag is always present as a boolean, unlike the string fields that are dropped
      // when blank.
      customMap.put("isPreloading", isPreload);
      sendEvent(DefaultAdapterClasses.RHub("myhub" + event), customMap);
   }

   /**
    * Sends the load-failure event with the time since load start, the waterfall level and the
    * loading id of the current attempt.
    */
   public static void reportFailLoadAd(AdResponse adResponse, String reason) {
      try {
         // A queue update failure is only logged; the method returns early only if logging that
         // failure itself throws.
         JDAdMasterManager.modifyAdsQueue(adResponse.getAdUnitId(), AdStatus.AD_STATUS_LOAD_FAIL, "");
      } catch (Exception exception) {
         try {
            logError("ModifyAdsQueue---err---video");
         } catch (Exception exception3) {
            Log.i(logTag, "LansaniaFailLoadAd===ERR");
            return;
         }
      }
      try {
         // Read before any state changes, so these values describe the attempt opened by the last
         // reportStartLoadAd for the unit.
         Long loadingTime = getLoadingTime(adResponse.getAdUnitId());
         int waterfallLevel = getWaterfallCount(adResponse.getAdUnitId());
         String adLoadingId = getNetworkRequestUuid(adResponse.getAdUnitId());
         Map<String, Object> map = buildAdParams(adResponse.getAdUnitId(), adResponse.getAdType());
         putIfNotEmpty("adLoadingId", adLoadingId, map);
         putIfNotEmpty("adType", adResponse.getAdType(), map);
         putIfNotEmpty("adUnitId", adResponse.getAdUnitId(), map);
         putIfNotEmpty("AdEntrance", adResponse.getGameEntry(), map);
         try {
            String size;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               size = (new Size(adResponse.getWidth().intValue(), adResponse.getHeight().intValue())).toString();
            } else {
               size = null;
            }
            putIfNotEmpty("size", size, map);
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         // After the blank-filtered put above, this writes adLoadingId again unconditionally, so
         // the key is present even when the id is null.
         map.put("adLoadingId", adLoadingId);
         map.put("loadingTime", loadingTime);
         map.put("waterfallLevel", waterfallLevel);
         try {
            map.put("reason", reason);
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         try {
            // Adapter failures are attached only to rewarded loads on this path, as the list
            // gathered under the attempt's loading id.
            if ("reward".equals(adResponse.getAdType())) {
               map.put("adapterFailure", getAdapterErrors(adLoadingId));
            }
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         sendEvent(DefaultAdapterClasses.RHub("myhubFailLoadAd"), map);
         Log.i(logTag, String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s", adResponse.getAdType(), adResponse.getAdUnitId(), adLoadingId, loadingTime, reason));
      } catch (Exception exception2) {
         Log.i(logTag, "LansaniaFailLoadAd===ERR");
      }
   }

   // Builds the network-specific placement id from the response's server extras.
   public static String getPlacementId(AdResponse adResponse) {
      // A null response yields the placeholder "adnull" and any exception yields "error";
      // otherwise the id comes from the response's server extras, picked by the label that
      // getAdSource returns.
      if (adResponse == null) {
         return "adnull";
      } else {
         try {
            String adSource = getAdSource(adResponse);
            // Mediated responses return the sub-placement id before the source label is consulted.
            if (adResponse.getNetworkType().equals("max")) {
               return adResponse.getSubPlacementId();
            } else if (adResponse.getNetworkType().equals("mmediation")) {
               return adResponse.getSubPlacementId();
            } else if (adSource.equals("admob")) {
               // The admob branch reads "adunit" for rewarded and native class names, "adUnitID"
               // for interstitial and banner names, and returns "unknow" for any other class name.
               return !adResponse.getCustomEventClassName().contains("GooglePlayServicesRewardedVideo") && !adResponse.getCustomEventClassName().contains("GooglePlayServicesNative") ? (!adResponse.getCustomEventClassName().contains("GooglePlayServicesInterstitial") && !adResponse.getCustomEventClassName().contains("GooglePlayServicesBanner") ? "unknow" : adResponse.getServerExtras().get("adUnitID")) : adResponse.getServerExtras().get("adunit");
            } else if (adSource.equals("toutiao")) {
               return adResponse.getServerExtras().get("codeid");
            } else if (adSource.equals("ironsource")) {
               String instanceId = adResponse.getServerExtras().get("instanceId");
               // Two-part ids join two extras with "-"; a missing extra appears as the text
               // "null", e.g. only K present gives "K-null".
               return adResponse.getServerExtras().get("applicationKey") + "-" + instanceId;
            } else if (adSource.equals("facebook")) {
               return adResponse.getServerExtras().get("placement_id");
            } else if (adSource.equals("applovin")) {
               return adResponse.getServerExtras().get("zone_id");
            } else if (adSource.equals("adcolony")) {
               return adResponse.getServerExtras().get("appId") + "-" + adResponse.getServerExtras().get("zoneId");
            } else if (adSource.equals("vungle")) {
               return adResponse.getServerExtras().get("appId") + "-" + adResponse.getServerExtras().get("pid");
            } else if (adSource.equals("unity")) {
               return adResponse.getServerExtras().get("gameId") + "-" + adResponse.getServerExtras().get("zoneId");
            } else if (adSource.equals("xiaomi")) {
               return adResponse.getServerExtras().get("codeid") + "-" + adResponse.getServerExtras().get("appid");
            } else if (adSource.equals("mtg")) {
               String codeId = adResponse.getServerExtras().get("codeid");
               return adResponse.getServerExtras().get("appid") + "-" + codeId;
            } else if (adSource.equals("gdt")) {
               return adResponse.getServerExtras().get("codeid") + "-" + adResponse.getServerExtras().get("appid");
            } else if (adSource.equals("baidu")) {
               return adResponse.getServerExtras().get("codeid") + "-" + adResponse.getServerExtras().get("appid");
            } else if (adSource.equals("tiktok")) {
               return adResponse.getServerExtras().get("codeid");
            } else if (adSource.equals("fyber")) {
               String spotId = adResponse.getServerExtras().get("spotid");
               return adResponse.getServerExtras().get("appid") + "-" + spotId;
            } else if (adSource.equals("jmopub")) {
               return adResponse.getServerExtras().get("placementId");
            } else if (adSource.equals("ks")) {
               return adResponse.getServerExtras().get("appid") + "-" + adResponse.getServerExtras().get("codeid");
            } else if (adSource.equals("amazon")) {
               return adResponse.getServerExtras().get("appkey");
            } else if (adSource.equals("tuia")) {
               return adResponse.getServerExtras().get("placement_id");
            } else {
               // For labels with no branch, including class names that getAdSource returns as the
               // label, the custom event class name is the id.
               return adResponse.getCustomEventClassName();
            }
         } catch (Exception e) {
            return "error";
         }
      }
   }

   /**
    * Sends only the base parameters; the catch logs the GetConfigFailed error text.
    */
   public static void reportGetConfigSucc() {
      try {
         sendEvent(DefaultAdapterClasses.RHub("myhubGetConfigSucc"), getBaseParams());
      } catch (Exception e){
         Log.e(logTag, "LansaniaGetConfigFailed===ERR");
      }
   }

   // Maps the response's network type to the ad source name used in reports.
   public static String getAdSource(AdResponse adResponse) {
      // A null response gives "adnull" and any exception, such as a null network type, gives
      // "error".
      if (adResponse == null) {
         return "adnull";
      } else {
         try {
            String networkType = adResponse.getNetworkType();
            // For custom native responses the class name decides the label: names containing
            // "mobileads.GooglePlayServices" map to "admob", six exact class names map to
            // "toutiao", any other non-empty name is returned as the label, and an empty or null
            // name gives "null_custom_native".
            if (networkType.equals("custom_native")) {
               String className = adResponse.getCustomEventClassName();
               if (className != null && className.length() > 0) {
                  return className.contains("mobileads.GooglePlayServices") ? "admob" : (className.equals("com.mopub.mobileads.ChuanshanjiaPicInterstitial") || className.equals("com.mopub.mobileads.ChuanshanjiaInterstitial") || className.equals("com.mopub.mobileads.ChuanshanjiaRewardedVideo") || className.equals("com.bytedance.ChuanshanjiaPicInterstitial") || className.equals("com.bytedance.ChuanshanjiaInterstitial") || className.equals("com.bytedance.ChuanshanjiaRewardedVideo")) ? "toutiao" : className;
               }
               return "null_custom_native";
            } else if (networkType.equals("admob_native")) {
               return "admob";
            } else if (networkType.equals("adcolony")) {
               return "adcolony";
            } else if (networkType.equals("vungle")) {
               return "vungle";
            } else if (networkType.equals("unity")) {
               return "unity";
            } else if (networkType.equals("applovin_sdk")) {
               return "applovin";
            } else if (networkType.equals("ironsource")) {
               return "ironsource";
            } else if (networkType.equals("facebook")) {
               return "facebook";
            } else if (networkType.equals("marketplace")) {
               return "marketplace";
            } else if (networkType.equals("xiaomi")) {
               return "xiaomi";
            } else if (networkType.equals("mtg")) {
               return "mtg";
            } else if (networkType.equals("gdt")) {
               return "gdt";
            } else if (networkType.equals("baidu")) {
               return "baidu";
            } else if (networkType.equals("tiktok")) {
               return "tiktok";
            } else if (networkType.equals("fyber")) {
               return "fyber";
            } else if (networkType.equals("ks")) {
               return "ks";
            } else if (networkType.equals("amazon")) {
               return "amazon";
            } else if (networkType.equals("mmediation")) {
               // Mediated network types report the sub-network type, so the label names the
               // network that actually served the ad.
               return adResponse.getSubNetworkType();
            } else if (networkType.equals("tuia")) {
               return "tuia";
            } else if (networkType.equals("max")) {
               return adResponse.getSubNetworkType();
            } else {
               // Unlisted network types pass through unchanged as the label.
               return adResponse.getNetworkType();
            }
         } catch (Exception e) {
            return "error";
         }
      }
   }

   /**
    * Every analytics event leaves through this single call to JMData.onEvent.
    */
   public static void sendEvent(String type, Map data) {
      JMData.onEvent(type, data);
   }

   /**
    * Sends the click event and, like the finish report, moves the unit's queue entry to the
    * ready-to-click-or-close state.
    */
   public static void reportClickAd(String adType, String adUnitID, String gameEntrance, AdResponse adResponse) {
      try {
         if (adType.equals("reward")) {
            gameEntrance = JDAdMasterManager.getGameEntrance(adUnitID);
         }
         try {
            JDAdMasterManager.modifyAdsQueue(adUnitID, AdStatus.AD_STATUS_READY_TO_CLICK_OR_CLOSE, getPlacementId(adResponse));
         } catch (Exception e) {
            logError("LansaniaClickAd---err---video");
         }
         Map<String, Object> customMap = new HashMap<>();
         if ("max".equals(adResponse.getNetworkType()) || "mmediation".equals(adResponse.getNetworkType())) {
            putIfNotEmpty("adUnitId", adResponse.getmAdUnitId(), customMap);
            putIfNotEmpty("adType", adType, customMap);
            putIfNotEmpty("mediation", adResponse.getNetworkType(), customMap);
            putIfNotEmpty("placementPrice", adResponse.getPlacementPrice(), customMap);
         } else {
            customMap = buildAdParams(adUnitID, adType);
            try {
               customMap.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitID));
            } catch (Exception e3) {
               logError("LansaniaClickAd--get place error");
            }
         }
         String adSource = getAdSource(adResponse);
         String placementId = getPlacementId(adResponse);
         String mpPrice = getMpPrice(adResponse);
         String bidPrice = extractTrackingParam(adResponse, "bid_price");
         String chargePrice = extractTrackingParam(adResponse, "charge_price");
         String ascPrice = extractTrackingParam(adResponse, "asc_price");
         putIfNotEmpty("bidPrice", bidPrice, customMap);
         putIfNotEmpty("chargePrice", chargePrice, customMap);
         putIfNotEmpty("ascPrice", ascPrice, customMap);
         putIfNotEmpty("MpPrice", mpPrice, customMap);
         putIfNotEmpty("AdEntrance", gameEntrance, customMap);
         putIfNotEmpty("adSource", adSource, customMap);
         putIfNotEmpty("adPlacementId", placementId, customMap);
         putEndcardParams(adResponse, customMap);
         putIfNotEmpty("url", adResponse.getUrl(), customMap);
         putIfNotEmpty("video", adResponse.getVideoUrl(), customMap);
         // Only the click and load-success events carry the picture URL.
         putIfNotEmpty("picture", adResponse.getPictureUrl(), customMap);
         Log.e(logTag, "LansaniaClickAd videoUrl:" + adResponse.getVideoUrl());
         sendEvent(DefaultAdapterClasses.RHub("myhubClickAd"), customMap);
         Log.i(logTag, "LansaniaClickAd-------AdEntrance==" + gameEntrance + "===adType:" + adType + "===adUnit:" + adUnitID + "===adSource:" + getAdSource(adResponse) + "===chargePrice:" + chargePrice + "===adPlacementId:" + getPlacementId(adResponse));
      } catch (Exception e4) {
         Log.i(logTag, "LansaniaClickAd===ERR");
      }
   }

   /**
    * Files one adapter failure under the unit's current loading id, so it appears as
    * adapterFailure in that attempt's success or failure event.
    */
   public static void deliverAdapterError(String adUnitId, JSONObject adapterFailure) {
      try {
         logError("deliverAdapterError___adunitId:" + adUnitId + "___mAdapterFailure:" + adapterFailure);
      } catch (Exception exception) {
         exception.printStackTrace();
      }
      try {
         String networkRequestId = getNetworkRequestUuid(adUnitId);
         // Without a loading id (no reportStartLoadAd yet for the unit) the failure is dropped and
         // only a log line is written.
         if (networkRequestId == null || networkRequestId.length() <= 0) {
            Log.i(logTag, "deliverResponse===ERR---2,null uuid");
         } else {
            addAdapterError(networkRequestId, adapterFailure);
         }
      } catch (Exception exception) {
         Log.i(logTag, "deliverResponse===ERR");
      }
   }

   /**
    * Builds a fresh ad info from the response's source, placement id and ad unit id and caches it;
    * a null response returns the previously cached value, which is null if none was built yet.
    */
   public static BranelinAdInfo getAdInfo(AdResponse adResponse) {
      if (adResponse != null) {
         lastAdInfo = new BranelinAdInfo(getAdSource(adResponse), getPlacementId(adResponse), adResponse.getAdUnitId());
      }
      return lastAdInfo;
   }

   /**
    * Overwrites any earlier stamp for the unit, so loadingTime always measures from the latest
    * load start.
    */
   public static void recordLoadStartTime(String adUnitId) {
      if (loadStartTimes == null) {
         loadStartTimes = new HashMap<>();
      }
      loadStartTimes.put(adUnitId, System.currentTimeMillis());
   }

   // Reads the value of a URL-encoded "key=value&" pair from the url.
   public static String extractUrlParam(String url, String key) {
      // Reads a value from a URL-encoded "key=value&" pair, where %3D encodes "=" and %26 encodes
      // "&"; the lazy (.*?) stops at the first %26 after the key.
      if (url != null && url.length() > 0) {
         // The key is compiled as a regex pattern, so characters special to regex in the key
         // change what matches.
         Matcher matcher = Pattern.compile(key + "%3D(.*?)%26").matcher(url);
         if (matcher.find()) {
            String sub = matcher.group(0);
            // Trims the key plus its three-character %3D and the trailing %26; e.g. in
            // "a%26bid_price%3D1.2%26c" the match is "bid_price%3D1.2%26", and substring(12, 15)
            // gives "1.2".
            return sub.substring(key.length() + 3, sub.length() - 3);
         }
      }
      // A value that is the last pair, with no %26 after it, is not matched and returns null.
      return null;
   }

   /**
    * Returns the live list stored for the loading id, or a new empty array when none exists, so
    * the reported adapterFailure is never null.
    */
   public static JSONArray getAdapterErrors(String networkRequestId) {
      JSONArray jSONArray = null;
      try {
         if (adapterErrors != null) {
            if (adapterErrors.containsKey(networkRequestId)) {
               jSONArray = adapterErrors.get(networkRequestId);
            } else {
               jSONArray = new JSONArray();
            }
         } else {
            jSONArray = new JSONArray();
         }
      } catch (Exception e) {
         Log.e(logTag, "getAdapterErrString---ERROR");
         e.printStackTrace();
         jSONArray = new JSONArray();
      }
      return jSONArray;
   }

   /**
    * A null uUid is stored as given; getNetworkRequestUuid then returns null and
    * deliverAdapterError drops failures for that unit.
    */
   public static void putNetworkRequestUuid(String adUnitId, String uUid) {
      if (networkRequestUuids == null) {
         networkRequestUuids = new HashMap<>();
      }
      networkRequestUuids.put(adUnitId, uUid);
   }

   /**
    * Sends the load-success event with timing, waterfall level, loading id, adapter failures and
    * creative URLs of the current attempt.
    */
   public static void reportSuccLoadAd(String adType, String adUnitId, AdResponse adResponse) {
      // A missing response is treated as a failed load: the unit's queue entry, if an id is given,
      // is marked as failed and no success event is sent.
      if (adResponse == null) {
         try {
            Log.e(logTag, "LansaniaSuccLoadAd------------adUnit:" + adUnitId + "----mAdResponse is null");
            if (adUnitId != null && adUnitId.length() != 0) {
               JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_FAIL, "");
            }
            return;
         } catch (Exception exception) {
            Log.e(logTag, "LansaniaSuccLoadAd===ERR");
            return;
         }
      }
      try {
         JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_SUCCESS, getPlacementId(adResponse));
      } catch (Exception exception) {
         try {
            logError("LansaniaSuccLoadAd---ModifyAdsQueue---err---video");
         } catch (Exception exception2) {
            Log.e(logTag, "LansaniaSuccLoadAd===ERR");
            return;
         }
      }
      try {
         Long loadingTime = getLoadingTime(adUnitId);
         int waterfallLevel = getWaterfallCount(adUnitId);
         // Combines source label and placement id, e.g. source "gdt" with id "C-A" gives
         // "gdt-C-A".
         String loadingSucc = getAdSource(adResponse) + "-" + getPlacementId(adResponse);
         String adLoadingId = getNetworkRequestUuid(adUnitId);
         String adSource = getAdSource(adResponse);
         String placementId = getPlacementId(adResponse);
         Map<String, Object> map = new HashMap<>();
         // Same two-way parameter setup as the show reports: mediated responses carry their own ad
         // unit id and price, others use base parameters and JDAdMasterManager's price.
         if ("max".equals(adResponse.getNetworkType()) || "mmediation".equals(adResponse.getNetworkType())) {
            putIfNotEmpty("adUnitId", adResponse.getmAdUnitId(), map);
            putIfNotEmpty("adType", adType, map);
            putIfNotEmpty("mediation", adResponse.getNetworkType(), map);
            putIfNotEmpty("placementPrice", adResponse.getPlacementPrice(), map);
         } else {
            map = buildAdParams(adUnitId, adType);
            try {
               map.put("placementPrice", JDAdMasterManager.getPlacementPrice(adUnitId));
            } catch (Exception exception) {
               exception.printStackTrace();
            }
         }
         putIfNotEmpty("adLoadingId", adLoadingId, map);
         map.put("adLoadingId", adLoadingId);
         map.put("loadingTime", loadingTime);
         map.put("waterfallLevel", waterfallLevel);
         map.put("loadingSucc", loadingSucc);
         putIfNotEmpty("adSource", adSource, map);
         putIfNotEmpty("adPlacementId", placementId, map);
         putEndcardParams(adResponse, map);
         try {
            map.put("adapterFailure", getAdapterErrors(adLoadingId));
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         try {
            if (adType.equals("reward")) {
               map.put("adapterFailure", getAdapterErrors(adLoadingId));
            }
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         String url = adResponse.getUrl();
         String pictureUrl = adResponse.getPictureUrl();
         String videoUrl = adResponse.getVideoUrl();
         putIfNotEmpty("url", url, map);
         putIfNotEmpty("picture", pictureUrl, map);
         putIfNotEmpty("video", videoUrl, map);
         logInfo("LansaniaSuccLoadAd--videoInter url:" + videoUrl);
         String size = null;
         try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
               // As in reportStartLoadAd, the size key needs API 21 or higher.
               size = (new Size(adResponse.getWidth().intValue(), adResponse.getHeight().intValue())).toString();
            }
            putIfNotEmpty("size", size, map);
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         sendEvent(DefaultAdapterClasses.RHub("myhubSuccLoadAd"), map);
         Log.i(logTag, String.format("LansaniaSuccLoadAd adType:%-15s adSource:%-15s adUnitId:%-15s adLoadingId%-25s:", adType, getAdSource(adResponse), adUnitId, adLoadingId));
      } catch (Exception exception2) {
         Log.e(logTag, "LansaniaSuccLoadAd===ERR");
      }
   }

   /**
    * Failure report for errors raised by the SDK itself, with an error code and the step at which
    * loading failed, instead of a response and a free-text reason.
    */
   public static void reportFailLoadAdError(String adType, String adUnitId, LansaNiaErrorCode errorCode, int errorStep) {
      try {
         JDAdMasterManager.modifyAdsQueue(adUnitId, AdStatus.AD_STATUS_LOAD_FAIL, "");
      } catch (Exception exception) {
         try {
            logError("ModifyAdsQueue---err---video");
         } catch (Exception exception2) {
            Log.i(logTag, "LansaniaFailLoadAd===ERR");
            return;
         }
      }
      try {
         Long loadingTime = getLoadingTime(adUnitId);
         int waterfallLevel = getWaterfallCount(adUnitId);
         String adLoadingId = getNetworkRequestUuid(adUnitId);
         Map<String, Object> map = buildAdParams(adUnitId, adType);
         putIfNotEmpty("adLoadingId", adLoadingId, map);
         map.put("adLoadingId", adLoadingId);
         map.put("loadingTime", loadingTime);
         map.put("waterfallLevel", waterfallLevel);
         try {
            // The error code is reported through its toString; a null errorCode throws here, is
            // caught, and leaves reason out.
            map.put("reason", errorCode.toString());
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         try {
            // The step number is stored as an Integer, so its key is present whatever value is
            // passed.
            map.put("errorStep", errorStep);
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         try {
            if (adType.equals("reward")) {
               map.put("adapterFailure", getAdapterErrors(adLoadingId));
            }
         } catch (Exception exception) {
            exception.printStackTrace();
         }
         sendEvent(DefaultAdapterClasses.RHub("myhubFailLoadAd"), map);
         // A null errorCode throws in this log line, after the event has been sent, and is caught
         // by the outer handler.
         Log.i(logTag, String.format("LansaniaFailLoadAd adType:%-15s adUnitId:%-15s adLoadingId:%-25s loadingTime:%-10d errcode:%-20s", adType, adUnitId, adLoadingId, loadingTime, errorCode.toString()));
      } catch (Exception exception2) {
         Log.i(logTag, "LansaniaFailLoadAd===ERR");
      }
   }

   /**
    * Not wrapped in a try, so a null response throws to the caller; the raw network type is
    * reported as adSource here rather than the label from getAdSource.
    */
   public static void reportAdapterError(AdResponse adResponse, String errorMsg, int errorCode) {
      Map<String, Object> map = buildAdParams(adResponse.getAdUnitId(), adResponse.getAdType());
      putIfNotEmpty("adUnitId", adResponse.getAdUnitId(), map);
      // The numeric code is sent as text, e.g. -3 becomes "-3".
      putIfNotEmpty("errorCode", String.valueOf(errorCode), map);
      putIfNotEmpty("errorMsg", errorMsg, map);
      putIfNotEmpty("adSource", adResponse.getNetworkType(), map);
      putIfNotEmpty("url", adResponse.getUrl(), map);
      putIfNotEmpty("video", adResponse.getVideoUrl(), map);
      putIfNotEmpty("picture", adResponse.getPictureUrl(), map);
      sendEvent(DefaultAdapterClasses.RHub("myhubAdapterError"), map);
   }

   /**
    * Reports how long the batch load took and how many loads were started, only once per process
    * while batchFinished stays true.
    */
   public static void reportBatchLoadFinish() {
      try {
         if (batchFinished) {
            return;
         }

         long nowTime =  System.currentTimeMillis();

         Map<String, Object> map = getBaseParams();

         // Measured from JDAdMasterManager.batchLoadStartTime; e.g. a start at 1000 ms and now at
         // 4500 ms gives loadingTime 3500.
         long loadingTime = nowTime - JDAdMasterManager.batchLoadStartTime;
         map.put("loadingTime", loadingTime);

         map.put("adunitNumber", totalLoadCount);

         sendEvent(DefaultAdapterClasses.RHub("myhubBatchLoadFinish"), map);
         batchFinished = true;
         Log.e(logTag, "LansaniaBatchLoadFinish----------totalLoad:" + totalLoadCount + "-----loadingTime:" + loadingTime);
      } catch (Exception e) {
         Log.i(logTag, "LansaniaBatchLoadFinish===ERR");
      }
   }

   /**
    * The useCache flag is always present as a boolean, telling whether a cached configuration is
    * used after the failed fetch.
    */
   public static void reportGetConfigFailed(String reason, boolean useCache) {
      try {
         Map<String, Object> map = getBaseParams();
         map.put("reason", reason);
         if(useCache) {
            map.put("useCache", true);
         } else {
            map.put("useCache", false);
         }
         sendEvent(DefaultAdapterClasses.RHub("myhubGetConfigFailed"), map);
      } catch (Exception e){
         Log.e(logTag, "LansaniaGetConfigFailed===ERR");
      }
   }

   /**
    * Each delivered response counts as one waterfall step for its unit; the log line goes through
    * logError, so it shows at error level.
    */
   public static void reportDeliverResponse(AdResponse adResponse) {
      try {
         logError("deliverResponse:" + adResponse.getNetworkType() + "__adunit id:" + adResponse.getAdUnitId());
         addWaterfallCount(adResponse.getAdUnitId());
         return;
      } catch (Exception exception) {
         exception.printStackTrace();
         Log.i(logTag, "deliverResponse===ERR");
         return;
      }
   }

   // Builds the network-specific placement id from a JSON string of server extras.
   public static String parsePlacementId(String adSource, String className, String serverExtras) {
      // Same per-network rules as getPlacementId, but driven by a source label and class name with
      // the server extras given as a JSON string and parsed by JsonUtil.
      Map map = JsonUtil.parseKeyAndValueToMap(serverExtras);
      // Switching on a String throws NullPointerException for a null adSource, so callers must
      // pass a label.
      switch (adSource) {
         case "admob":
            if (!className.contains("GooglePlayServicesRewardedVideo") && !className.contains("GooglePlayServicesNative")) {
               if (!className.contains("GooglePlayServicesInterstitial") && !className.contains("GooglePlayServicesBanner")) {
                  // Here an unrecognised class name for the admob label returns null, while
                  // getPlacementId returns "unknow" in the same case.
                  return null;
               }
               return (String) map.get("adUnitID");
            }
            return (String) map.get("adunit");
         case "toutiao":
            return (String) map.get("codeid");
         case "ironsource": {
            String instanceId = (String) map.get("instanceId");
            return (String) map.get("applicationKey") + "-" + instanceId;
         }
         case "facebook":
         case "tuia":
            return (String) map.get("placement_id");
         case "applovin":
            return (String) map.get("zone_id");
         case "adcolony":
            return (String) map.get("appId") + "-" + (String) map.get("zoneId");
         case "vungle":
            return (String) map.get("appId") + "-" + (String) map.get("pid");
         case "unity":
            return (String) map.get("gameId") + "-" + (String) map.get("zoneId");
         case "xiaomi":
         case "baidu":
         case "gdt":
            return (String) map.get("codeid") + "-" + (String) map.get("appid");
         case "mtg": {
            String codeId = (String) map.get("codeid");
            return (String) map.get("appid") + "-" + codeId;
         }
         case "tiktok":
            return (String) map.get("codeid");
         case "fyber": {
            String spotId = (String) map.get("spotid");
            return (String) map.get("appid") + "-" + spotId;
         }
         case "jmopub":
            return (String) map.get("placementId");
         case "ks":
            return (String) map.get("appid") + "-" + (String) map.get("codeid");
         case "amazon":
            return (String) map.get("appkey");
         // Mediated labels, handled here by their own keys, are absent from getPlacementId, which
         // takes their sub-placement id from the response.
         case "mmediation":
            return (String) map.get("appid") + "-" + (String) map.get("placement_id");
         case "max":
            return (String) map.get("placement_id");
         // An unknown label returns the class name, matching getPlacementId's fallback.
         default:
            return className;
      }
   }

   /**
    * Only responses labelled "jmopub" get these six creative and campaign extras; each is added
    * only when non-blank, and a failure reading the extras adds none of the later ones.
    */
   private static void putEndcardParams(AdResponse adResponse, Map<String, Object> params) {
      String adSource = getAdSource(adResponse);
      if (adSource.equals("jmopub")) {
         try {
            putIfNotEmpty("encardId", adResponse.getServerExtras().get("encardId"), params);
            putIfNotEmpty("endcardName", adResponse.getServerExtras().get("endcardName"), params);
            putIfNotEmpty("videoId", adResponse.getServerExtras().get("videoId"), params);
            putIfNotEmpty("videoName", adResponse.getServerExtras().get("videoName"), params);
            putIfNotEmpty("campaignId", adResponse.getServerExtras().get("campaignId"), params);
            putIfNotEmpty("campaignName", adResponse.getServerExtras().get("campaignName"), params);
         } catch (Exception exception) {
            exception.printStackTrace();
         }
      }
   }

   /**
    * Milliseconds since the unit's last load start; a unit with no recorded start makes the
    * unboxing of null throw, which is caught and gives 0.
    */
   public static Long getLoadingTime(String adUnitId) {
      try {
         Long now = System.currentTimeMillis();
         Long startTime = loadStartTimes.get(adUnitId);
         // E.g. a start of 1000 and a current time of 1750 give 750.
         return now - startTime;
      } catch (Exception exception) {
         return 0L;
      }
   }

   /**
    * A null flag is stored as given, and getFinishState then returns null for that unit.
    */
   public static void setFinishState(String adUnitId, Boolean isFinish) {
      if (finishStates == null) {
         finishStates = new HashMap<>();
      }
      finishStates.put(adUnitId, isFinish);
   }

   /**
    * Appends to the list for the loading id, creating it on first use; e.g. three failures in one
    * attempt make an array of three objects reported as adapterFailure.
    */
   public static void addAdapterError(String networkRequestId, JSONObject adapterFailure) {
      try {
         if (adapterErrors == null) {
            adapterErrors = new HashMap<>();
         }
         JSONArray jSONArray = null;
         if (adapterErrors.containsKey(networkRequestId)) {
            jSONArray = adapterErrors.get(networkRequestId);
         } else {
            jSONArray = new JSONArray();
         }
         // The existing array is changed in place, so lists returned earlier by getAdapterErrors
         // see the new entry too.
         jSONArray.put(adapterFailure);
         adapterErrors.put(networkRequestId, jSONArray);
      } catch (Exception exception) {
         Log.e(logTag, "addAdapterError---Error");
      }
   }

   /**
    * Returns null when the response or its click-tracking URL is missing, or the key is not found
    * there.
    */
   public static String extractTrackingParam(AdResponse adResponse, String key) {
      try {
         return extractUrlParam(adResponse.getClickTrackingUrl(), key);
      } catch (Exception exception) {
         return null;
      }
   }

   /**
    * Always returns null, so putIfNotEmpty never adds the MpPrice key in the reports that call
    * this.
    */
   public static String getMpPrice(AdResponse adResponse) {
      return null;
   }
}
