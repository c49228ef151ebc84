/*
 * Builds parameter maps and sends ad lifecycle events (init, load start, success and failure, play
 * start, finish and failure, click, close, reward verification failure, user value) through
 * JMData.onEvent, and for rewarded play also reports show start and end to MarketManager. Every
 * event map starts from getBaseParamsMap, which carries the SDK version, OS, mediation type and,
 * when set, the user id. Static state (the uid from setUserId, mediationType, and the gameEntry
 * recorded at load start and play close) feeds into later events. Most senders catch their own
 * exceptions and log them through elog.
 */
package com.valderia.ads.common;

import com.base.log.JMData;
import com.base.util.LogUtil;
import com.branelin.BranelinAdInfo;
import com.branelin.addition_event.MarketManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Description:该类主要作用：负责AD上传数据
 */

public class LManager {
    public static final String TAG = "LManager";
    /**
     * Put into every base map even when null; nothing in this class assigns it.
     */
    public static String mediationType;
    /**
     * While empty, no uid key is added to event maps.
     */
    public static String currentUid = "";
    /**
     * Gates only the private log method; elog and ilog always write.
     */
    public static boolean showLoadingLog;

    /**
     * Written only by LansaniaStartLoadAd and LansaNiaClosePlayAd, and read as AdEntrance by the
     * play, click, close, reward and load-success events, so those report the entry from the last
     * start-load or close call rather than their own gameEntry argument.
     */
    public static String gameEntry;

    /**
     * Null or empty ids are ignored, so the previous uid stays in use.
     */
    public static void setUserId(String userId) {
        if (userId != null && userId.length() > 0) {
            currentUid = userId;
        }
    }

    @Deprecated
    public static void showDebugLog(boolean show) {
        showLoadingLog = show;
    }

    public static final String AD_VIDEO = "rewarded";

    /**
     * gameEntry is passed as the helper's first argument, so with gameEntry "main" and adUnitId
     * "u1" the map holds adUnitId=main and adType=u1; a null info throws inside the try and is
     * only logged.
     */
    public static void LansaNiaClickAd(String adUnitId, String gameEntry, BranelinAdInfo info) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            parameterMap.put("adSource", info.getNetworkName());
            parameterMap.put("adPlacementId", info.getPlacementId());
            parameterMap.put("AdEntrance", LManager.gameEntry);
            parameterMap.put("placementPrice", info.getEcpm());
            JMData.onEvent("MopubClickAd", parameterMap);
        } catch (Exception e) {
            elog("LansaNiaClickAd===ERR:" + e);
        }
    }

    public static void LansaNiaClosePlayAd(String adUnitId, String gameEntry, BranelinAdInfo info) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            parameterMap.put("adSource", info.getNetworkName());
            parameterMap.put("adPlacementId", info.getPlacementId());
            parameterMap.put("AdEntrance", LManager.gameEntry);
            parameterMap.put("placementPrice", info.getEcpm());
            JMData.onEvent("MopubClosePlayAd", parameterMap);
        } catch (Exception e) {
            elog("LansaNiaClosePlayAd===ERR:" + e);
        }
        // Recorded after the event is sent, so this close event carries the previous entry and
        // later events carry this one.
        LManager.gameEntry = gameEntry;
    }

    public static void LansaNiaFinishPlayAd(String adUnitId, String gameEntry, BranelinAdInfo info) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            parameterMap.put("adSource", info.getNetworkName());
            parameterMap.put("adPlacementId", info.getPlacementId());
            parameterMap.put("AdEntrance", LManager.gameEntry);
            parameterMap.put("placementPrice", info.getEcpm());
            JMData.onEvent("MopubFinishPlayAd", parameterMap);
        } catch (Exception e) {
            elog("LansaNiaFinishPlayAd===ERR:" + e);
        }
        // Outside the try, so a null info throws from here to the caller even though the failure
        // above was only logged.
        MarketManager.reportAdShowEnd("reward", "其他奖励", info.getAdUnitId(), "success", null);
    }


    public static void LansaNiaRewardVerifyFail(String adUnitId, String gameEntry, BranelinAdInfo info, int errCode, String errMsg) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            parameterMap.put("adSource", info.getNetworkName());
            parameterMap.put("adPlacementId", info.getPlacementId());
            parameterMap.put("AdEntrance", LManager.gameEntry);
            parameterMap.put("placementPrice", info.getEcpm());
            parameterMap.put("errorCode", errCode);
            parameterMap.put("errorMsg", errMsg);
            JMData.onEvent("MopubRewardVerifyFail", parameterMap);
        } catch (Exception e) {
            elog("LansaNiaRewardVerifyFail===ERR:" + e);
        }
    }

    /**
     * Unlike the other senders this has no try/catch; the map is built as an anonymous HashMap
     * subclass with an initializer block.
     */
    public static void LansaNiaUserValue(final String strMap) {
        JMData.onEvent("MopubUserValueGroup", new HashMap() {
            {
                put("groupInfo", strMap);
            }
        });
    }


    /**
     * Load failures carry no ad info, only the code and reason on top of the base map.
     */
    public static void LansaniaFailLoadAd(String adUnitId, String gameEntry, int errCode, String errMsg) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            parameterMap.put("errCode", errCode);
            parameterMap.put("reason", errMsg);
            JMData.onEvent("MopubFailLoadAd", parameterMap);
        } catch (Exception e) {
            elog("LansaniaFailLoadAd===ERR:" + e);
        }
    }


    public static void LansaniaFailPlayAd(String adUnitId, String gameEntry, BranelinAdInfo info, int errCode, String errMsg) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            parameterMap.put("adSource", info.getNetworkName());
            parameterMap.put("adPlacementId", info.getPlacementId());
            parameterMap.put("AdEntrance", LManager.gameEntry);
            parameterMap.put("placementPrice", info.getEcpm());
            parameterMap.put("errCode", errCode);
            parameterMap.put("reason", errMsg);
            JMData.onEvent("MopubFailPlayAd", parameterMap);
        } catch (Exception e) {
            elog("LansaniaFailPlayAd===ERR:" + e);
        }
        MarketManager.reportAdShowEnd("reward", "其他奖励", info.getAdUnitId(), "fail", null);
    }

    public static void LansaniaInit() {
        try {
            Map<String, Object> parameterMap = getBaseParamsMap();
            JMData.onEvent("MopubInit", parameterMap);
        } catch (Exception e) {
            elog("LansaniaInit===ERR:" + e);
        }
    }


    public static void LansaniaInitFailed(String errMsg, int errCode) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMap();
            parameterMap.put("reason", errMsg);
            parameterMap.put("code", errCode);
            JMData.onEvent("MopubInitFailed", parameterMap);
        } catch (Exception e) {
            elog("MopubInitFailed===ERR:" + e);
        }
    }

    public static void LansaniaInitSucc(Map<String, Object> map) {
        try {
            // The caller's map is wrapped in a JSONObject and sent as one nested params value.
            JSONObject object = new JSONObject(map);
            Map<String, Object> parameterMap = getBaseParamsMap();
            parameterMap.put("params", object);
            JMData.onEvent("MopubInitSucc", parameterMap);
        } catch (Exception e) {
            elog("LansaniaInitSucc===ERR:" + e);
        }
    }


    public static void LansaniaStartLoadAd(String adUnitId, String gameEntry) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            JMData.onEvent("MopubStartLoadAd", parameterMap);
        } catch (Exception e) {
            elog("LansaniaStartLoadAd===ERR:" + e);
        }
        // Recorded after the event is sent; later events read it as AdEntrance until the next
        // start-load or close.
        LManager.gameEntry = gameEntry;
    }


    public static void LansaniaStartPlayAd(String adUnitId, String gameEntry, BranelinAdInfo info) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            parameterMap.put("adSource", info.getNetworkName());
            parameterMap.put("adPlacementId", info.getPlacementId());
            parameterMap.put("AdEntrance", LManager.gameEntry);
            parameterMap.put("placementPrice", info.getEcpm());
            // Only the play-start event adds the reward index, eCPM sum and native ad info.
            parameterMap.put("totalRewardIndex", info.getTotalRewardIndex());
            parameterMap.put("totalEcpmSum", info.getTotalEcpmSum());
            parameterMap.put("nativeAdInfo", info.getNativeAdInfo());
            JMData.onEvent("MopubStartPlayAd", parameterMap);
        } catch (Exception e) {
            elog("LansaniaStartPlayAd===ERR:" + e);
        }
        MarketManager.reportAdShow("reward", "其他奖励", info.getAdUnitId(), null);
    }

    /**
     * Unlike the play events this sends no placement price and makes no MarketManager report.
     */
    public static void LansaniaSuccLoadAd(String adUnitId, String gameEntry, BranelinAdInfo info) {
        try {
            Map<String, Object> parameterMap = getBaseParamsMapWithAdUnitAndAdtype(gameEntry, adUnitId);
            parameterMap.put("adSource", info.getNetworkName());
            parameterMap.put("adPlacementId", info.getPlacementId());
            parameterMap.put("AdEntrance", LManager.gameEntry);
            JMData.onEvent("MopubSuccLoadAd", parameterMap);
        } catch (Exception e) {
            elog("LansaniaSuccLoadAd===ERR:" + e);
        }

    }


    public static void lansaNiaSkipAd(BranelinAdInfo info) {
        // The only MarketManager report that accepts a null info, sending the text null as the
        // unit id.
        MarketManager.reportAdShowEnd("reward", "其他奖励", info != null ? info.getAdUnitId() : "null", "skip", null);
    }


    // ---------  log -----------------------------//

    private static void log(String TAG, String msg) {
        // Always logs under LManager.TAG whatever TAG is passed, and only when showLoadingLog is
        // true; any exception from logging is printed and swallowed.
        try {
            if (showLoadingLog)
                LogUtil.e(LManager.TAG, msg);
        } catch (Exception err) {
            err.printStackTrace();
        }

    }


    public static void elog(String msg) {
        LogUtil.e(TAG, msg);
    }

    public static void ilog(String msg) {
        LogUtil.i(TAG, msg);
    }

    /**
     * Returns a new mutable map on each call, so callers can add keys without affecting other
     * events; SdkVersion is a literal matching MobileAdSdk.getVersion but kept separately.
     */
    public static Map<String, Object> getBaseParamsMap() {
        Map<String, Object> result = new HashMap<>();
        result.put("SdkVersion", "1.0.27");
        result.put("os", "ANDROID");
        result.put("mediationType", mediationType);
        if (currentUid != null && currentUid.length() != 0) {
            result.put("uid", currentUid);
        }
        return result;
    }

    /**
     * Adds each argument only when non-null and non-empty; the first is stored under adUnitId and
     * the second under adType.
     */
    public static Map<String, Object> getBaseParamsMapWithAdUnitAndAdtype(String adUnit, String adType) {
        Map<String, Object> parameterDictionary = getBaseParamsMap();
        if (adUnit != null && adUnit.length() > 0) {
            parameterDictionary.put("adUnitId", adUnit);
        }
        if (adType != null && adType.length() > 0) {
            parameterDictionary.put("adType", adType);
        }
        return parameterDictionary;
    }

}
