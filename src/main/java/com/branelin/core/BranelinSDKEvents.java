/*
 * Static logging entry points for game and SDK events, nearly all of which funnel into
 * logCustomEvent. That method logs the parameters, queues AnalyticsEventCommand through BaseTask
 * and then hands the same name and map to AdditionEvents. The level helpers build a levelName map,
 * and logStartLevel and logFinishLevel share finishTimeMap to measure elapsed seconds. SDK info,
 * warning and error calls add module, type and error fields, and are forwarded only for a few
 * fixed names or when the KEY_LOG_SDK_EVENT flag is on.
 */
package com.branelin.core;

import android.content.Context;
import android.os.Build;

import com.base.IPublic;
import com.base.log.config.ApplicationContextHolder;
import com.base.util.JsonUtil;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.base.InternalInitUtil;
import com.branelin.sdk.command.AnalyticsEventCommand;
import com.branelin.sdk.commond.Info.UrlParamsInfo;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.task.BaseTask;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BranelinSDKEvents implements IPublic {

    /**
     * Weak, so holding the Context here does not keep it alive; get() can return null once it is
     * collected, which logPlayerInfo and logCustomAFEvent check. setContextHolder must have run
     * first, since these methods call get() on this field directly.
     */
    private static WeakReference<Context> contextRef;

    // FINISH操作需要记录从开始到完成花费的时间
    // 此map用于记录每个关卡的开始时间
    private static Map<String, String> finishTimeMap = new HashMap<>();

    /**
     * Returns a new mutable map on each call, so callers such as logFinishLevel can add keys
     * without affecting other events.
     */
    private static Map<String, String> getBaseParamsMap(String levelName) {
        Map<String, String> params = new HashMap<>();
        params.put("levelName", levelName);
        return params;
    }

    /**
     * When a map is given, the six error fields are written into the caller's own map, so the
     * caller sees them afterwards; a null map is replaced by a new one. Codes go in as boxed
     * Integers and the Throwable as it is. A null error leaves the map unchanged.
     */
    private static Map parseError(Map params, BranelinSDKError error) {
        params = (params == null ? new HashMap() : params);
        if (error != null) {
            params.put("errorDomain", error.getErrorDomain());
            params.put("domainCode", error.getDomainCode());
            params.put("domainMessage", error.getDomainMessage());
            params.put("clientCode", error.getClientCode());
            params.put("clientMessage", error.getClientMessage());
            params.put("exception", error.getException());
        }

        return params;
    }

    /*xxx******************************************** 游戏内广告   start *******************************************xxx*/

    public static void logAdEntrancePresent(String entranceName) {
        Map<String, String> map = new HashMap<>();
        map.put("entranceName", entranceName);
        logCustomEvent("ingame_adEntrancePresent", map);
    }

    /*xxx******************************************** 游戏内广告   end *******************************************xxx*/

    /*xxx********************************************用户信息记录************************************************xxx*/
    public static void logPlayerInfo(String characterName, String characterId,
                                     int level, String serverName,
                                     String serverId) {
        // Delegates with a null extra, so no "extraData" key is added.
        logPlayerInfo(characterName, characterId, level, serverName, serverId, null);

    }

    /**
     * 角色信息更新 角色名称 characterName
     * 角色编码 characterId
     * 角色等级 level
     * 服务器名称 serverName
     * 服务器编码 serverId
     * extra Map<String,String>
     * <p>
     * 扩展信息
     *
     * @param characterName
     * @param characterId
     * @param level
     * @param serverName
     * @param serverId
     * @param extra
     */
    public static void logPlayerInfo(String characterName, String characterId,
                                     int level, String serverName,
                                     String serverId, Map<String, String> extra) {

        // Returns early only when all four strings are blank; level is not considered, so a call
        // that carries only a level logs nothing.
        if (StringUtil.isBlank(characterName) && StringUtil.isBlank(characterId) && StringUtil.isBlank(serverName) && StringUtil.isBlank(serverId)) {
            return;
        }
        Map<String, String> map = new HashMap<>();
        map.put("characterName", characterName);
        map.put("characterID", characterId);
        map.put("characterLevel", String.valueOf(level));
        map.put("serverName", serverName);
        // Server name and ID are each stored under both a camel-case and an underscore key.
        map.put("server_name", serverName);
        map.put("serverID", serverId);
        map.put("server_id", serverId);

        if (extra != null) {
            // extra is serialised to one JSON string under "extraData" rather than merged into the
            // top-level keys.
            final JSONObject extraJson = new JSONObject(extra);
            map.put("extraData", extraJson.toString());
        }

        logCustomEvent("playerInfoUpload", map);

        // record to local, keeping only the latest entries
        Context context = contextRef.get();
        // A collected Context skips only the local record; the event has already been logged by
        // then.
        if (context != null) {
            // The stored value is a JSON array; a blank value starts a new array, and malformed
            // JSON ends in the catch without writing anything back.
            String localSaveInfo = PreferencesUtil.getString(context, "player_info_key");
            try {
                JSONArray jsonArray = new JSONArray();
                if (!StringUtil.isBlank(localSaveInfo)) {
                    jsonArray = new JSONArray(localSaveInfo);
                }
                CommonAccount currentAccount = AccountStore.getInstance(context).getCurrentAccount();
                if (currentAccount != null) {
                    JSONObject info = new JSONObject();
                    // Each entry is an object with one key, "name-" plus the game account ID,
                    // whose value is the map as a JSON string. With no current account, nothing is
                    // appended but the array is still written back.
                    info.put("name-" + currentAccount.getGameAccountId(), JsonUtil.parseMapToJsonString(map));
                    jsonArray.put(info);
                }
                // JSONArray.remove exists only from API 19, so trimming happens only there. Each
                // call appends at most one entry, so dropping index 0 once the length passes two
                // keeps the two newest: two stored plus one new gives three, and the oldest goes.
                // Below API 19 the array keeps growing.
                if (jsonArray.length() > 2 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    jsonArray.remove(0);
                }
                PreferencesUtil.putString(context, "player_info_key", jsonArray.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

    /*xxx********************************************用户信息记录   end********************************************xxx*/

    /*xxx********************************************自定义事件log************************************************xxx*/

    public static void logCustomEvent(final String eventName, final Map paramsMap) {
        final StringBuilder sb = new StringBuilder();
        if (paramsMap != null) {
            // Entries are copied into a new map, and only the copy is iterated, solely to build
            // the log text in the form "---key:k---value:v".
            Map<Object, Object> tmpParams = new HashMap<>();
            tmpParams.putAll(paramsMap);
            final Iterator<Map.Entry<Object, Object>> iterator = tmpParams.entrySet().iterator();
            while (iterator.hasNext()) {
                final Map.Entry<Object, Object> next = iterator.next();
                sb.append("---key:").append(next.getKey()).append("---value:").append(next.getValue());
            }
            LogUtil.i("logCustomEvent---eventName:" + eventName + "---params:" + sb.toString());
        } else {
            LogUtil.i("logCustomEvent---eventName:" + eventName + "---no params");
        }

        // Every custom event is first queued as an AnalyticsEventCommand and then checked by
        // AdditionEvents against its allow-list, in that order.
        BaseTask.executeTask(AnalyticsEventCommand.class, new UrlParamsInfo(eventName, paramsMap), null);

        // Uses ApplicationContextHolder rather than contextRef, so this step does not depend on
        // setContextHolder.
        AdditionEvents.sendEvent(ApplicationContextHolder.get(), eventName, paramsMap);
    }

    /**
     * custom error log,
     *
     * @param eventName
     * @param params
     * @param error
     * @param module
     */
    public static void logSDKError(String eventName, Map params, BranelinSDKError error, BranelinSDKModuleInfo module) {
        Map newParams = parseError(params, error);
        BranelinSDKEvents.logSDKEvent(eventName, newParams, module, BranelinSDKLogType.error);
    }

    /**
     * custom warning log
     *
     * @param eventName
     * @param params
     * @param error
     * @param module
     */
    public static void logSDKWarning(String eventName, Map params, BranelinSDKError error, BranelinSDKModuleInfo module) {
        Map newParams = parseError(params, error);
        BranelinSDKEvents.logSDKEvent(eventName, newParams, module, BranelinSDKLogType.warning);
    }

    /**
     * custom info log
     *
     * @param eventName
     * @param params
     * @param module
     */
    public static void logSDKInfo(String eventName, Map params, BranelinSDKModuleInfo module) {
        BranelinSDKEvents.logSDKEvent(eventName, params, module, BranelinSDKLogType.info);
    }

    // 用于记录日志
    public static void logSDKInfo(String eventName, BranelinSDKModuleInfo module) {
        logSDKInfo(eventName, null, module);
    }

    public static void logSDKEvent(String eventName, Map params, BranelinSDKModuleInfo module, BranelinSDKLogType logType) {
        // Adds module, subModule and type; the three-argument overload then adds module and
        // subModule again with the same values. The caller's map is modified even if the event is
        // then dropped.
        params = (params == null ? new HashMap() : params);
        if (module != null) {
            params.put("module", module.getModule());
            params.put("subModule", module.getSubModule());
        }
        if (logType != null) {
            params.put("type", logType.getName());
        }
        logSDKEvent(eventName, params, module);
    }

    /**
     * 核心模块 event log 收集，用于统计
     */
    public static void logSDKEvent(String eventName, Map params, BranelinSDKModuleInfo module) {
        // eventName must not be null. An event is forwarded only if it is one of the three AF
        // names, or SDK_taskStart whose taskName is "CmdSdkInit", or if KEY_LOG_SDK_EVENT is true
        // (default false); anything else is silently dropped. The flag, and so contextRef, is read
        // only when the earlier checks fail.
        if (eventName.equals("AFOnConversionDataReceived")
                || eventName.equals("AFInit")
                || eventName.equals("AFOnDeepLinkResolved")
                || (eventName.equals("SDK_taskStart")
                && params != null && "CmdSdkInit".equals(params.get("taskName")))
                || SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_LOG_SDK_EVENT, false, contextRef.get())) {

            params = (params == null ? new HashMap() : params);
            if (module != null) {
                params.put("module", module.getModule());
                params.put("subModule", module.getSubModule());
            }
            logCustomEvent(eventName, params);
        }
    }

    /*xxx********************************************自定义事件log   end************************************************xxx*/

    /**
     * 游戏内事件记录
     *
     * @param levelName 关卡，供级别使用
     */
    public static void logStartLevel(String levelName) {
        // Overwrites any earlier start for the same level and stores it as a millisecond string.
        // The entry is never removed, so a second finish without a new start measures from the
        // same start.
        finishTimeMap.put(levelName, String.valueOf(System.currentTimeMillis()));

        Map<String, String> params = getBaseParamsMap(levelName);

        logCustomEvent("ingame_startLevel", params);
    }

    public static void logFinishLevel(String levelName) {
        Map<String, String> params = getBaseParamsMap(levelName);
        // 记录FINISH所用的时间（秒）
        String startTime = finishTimeMap.get(levelName);
        int timeInterval = 0;
        try {
            if (!StringUtil.isBlank(startTime)) {
                // Whole seconds, truncated: a start at 1,000,000 ms and a finish at 1,065,500 ms
                // give 65. With no recorded start, or a start that fails to parse, finishTime
                // stays 0.
                timeInterval = (int) ((System.currentTimeMillis() - Long.parseLong(startTime)) / 1000);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        params.put("finishTime", String.valueOf(timeInterval));
        logCustomEvent("ingame_finishLevel", params);
    }

    public static void logSkipLevel(String levelName) {

        Map<String, String> params = getBaseParamsMap(levelName);

        logCustomEvent("ingame_skipLevel", params);
    }

    public static void logUnlockLevel(String levelName) {
        Map<String, String> params = getBaseParamsMap(levelName);
        logCustomEvent("ingame_unlockLevel", params);
    }

    public static void logSkinUsed(String skinName) {

        Map<String, String> params = new HashMap<>();
        params.put("skinName", skinName);
        logCustomEvent("ingame_skinUsed", params);
    }

    /*xxx********************************************游戏内事件记录 end*******************************************xxx*/

    public static void setContextHolder(Context context) {

        // Replaces any earlier holder; call this once a Context is available, before the methods
        // that read contextRef.
        contextRef = new WeakReference<Context>(context);
    }

    public static void logCustomAFEvent(String key, Map<String, Object> map) {
        // Bypasses logCustomEvent, so the event goes only to logAFEvent; it is neither queued as
        // an analytics task nor checked against the AdditionEvents list. If the Context was
        // collected, the event is dropped with an error log.
        if (contextRef.get() != null) {
            LogUtil.i("logCustomAFEvent---eventName:" + key + "---params:" + map);
            InternalInitUtil.logAFEvent(contextRef.get(), key, map);
        } else {
            LogUtil.i("logCustomAFEvent---error");
        }
    }
}
