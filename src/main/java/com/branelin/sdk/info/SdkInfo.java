/*
 * Reads a JSON configuration asset once, caches it statically and answers lookups keyed by SdkKey
 * against it. loadConfig opens sdkinfo.res, or else the first root asset whose name starts with
 * it, and parses the joined lines. Any failure caches an empty object, so lookups then yield empty
 * strings or defaults and the asset is not read again. Helpers build publisher and identity JSON,
 * check that required keys are present, and resolve a distributor that may be replaced by a
 * channel fetched by reflection and cached.
 */
package com.branelin.sdk.info;

import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SdkInfo {

    /**
     * Filled by the first getFinalDistributor call and never cleared, so later config changes are
     * not reflected.
     */
    private static String distributorCache;

    final static String fileName = "sdkinfo.res";

    /**
     * Set once per process, including to an empty object on failure, after which loadConfig always
     * returns it directly.
     */
    private static JSONObject configCache;

    /**
     * Each constant carries the JSON key actually looked up; the key string, not the constant
     * name, matters, e.g. KEY_SERVE_STATE reads "announcement_open".
     */
    public enum SdkKey {
        KEY_GAMEID("game_id"),
        KEY_PUBLISHER("publisher"),
        KEY_DISTRIBUTOR("distributor"),
        KEY_TOUTIAO_MOBILE_APPID("toutiao_mobile_appid"),
        KEY_TOUTIAO_CHANNEL("toutiao_channel"),
        KEY_TOUTIAO_APPNAME("toutiao_appname"),
        KEY_OPPO_APPAPPSECRET("oppo_app_secret"),
        KEY_VIVO_APPID("vivo_appid"),
        KEY_GOOGLE_PLAY_GAMES_CLIENT_ID("google_play_games_client_id"),
        KEY_GOOGLE_PLAY_PUBLIC_KEY("google_play_public_key"),
        KEY_BUGLY_APPID("bugly_app_id"),
        KEY_APPSFLYER_KEY("appsflyer_dev_key"),
        KEY_AF_COLLECT_ANDROID_ID("af_collect_android_id"),
        KEY_DISABLE_LOGIN("disable_login"),
        KEY_DISABLE_PURCHASE("disable_purchase"),
        KEY_ENABLE_START_PUSH("enable_start_push"),
        KEY_AF_OUT_OF_STORE("af_out_of_store"),
        KEY_ENABLE_CUSTOM_ACTIVITY("none_custom_activity"),
        KEY_LOG_SDK_EVENT("log_sdk_event"),
        KEY_WECHAT_APPID("wechat_appid"),
        KEY_FACEBOOK_APPID("facebook_appid"),
        KEY_FACEBOOK_APPLINK("enable_facebook_applink"),
        KEY_ENABLE_HUAWEI_CHANNEL("enable_huawei_channel"),
        KEY_MI_APPID("xiaomi_appid"),
        KEY_MI_APPKEY("xiaomi_appkey"),
        KEY_OPPO_APPKEY("oppo_appkey"),
        KEY_OPPO_APPSECRET("oppo_appsecret"),
        KEY_MEIZU_APPID("meizu_appid"),
        KEY_MEIZU_APPKEY("meizu_appkey"),
        KEY_ADS_HOST("ads_host"),
        KEY_SDK_HOST("sdk_host"),
        KEY_CUSTOMER_HOST("customer_host"),
        KEY_ANALYZE_HOST("analyze_host"),
        KEY_ANALYZE_FLOW("analyze_flow"),
        KEY_ENABLE_AF("enable_af"),
        KEY_ENABLE_FIREBASE("enable_firebase"),
        KEY_ENABLE_ATTRIBUTE("attribute_domestic"),
        KEY_MOBILE_ATAUTH("mobile_atauth_key"),
        KEY_SERVE_STATE("announcement_open"),
        KEY_AD_TAG("ad_tag");

        SdkKey(String value) {
            this.value = value;
        }

        private String value;

        @Override
        public String toString() {
            return value;
        }
    }

    /**
     * optString returns "" for a missing key and renders non-string values as text, e.g. a JSON
     * true becomes "true".
     */
    public static String getValue(SdkKey item, Context context) {
        JSONObject config = loadConfig(context);
        if (config == null) {
            return null;
        }
        return config.optString(item.toString());
    }

    private static JSONObject loadConfig(Context context) {

        // Lock-free fast path; the second check inside the lock covers threads that waited while
        // another one finished loading.
        if (configCache != null) {
            return configCache;
        }

        synchronized (SdkInfo.class) {
            if (configCache != null) {
                return configCache;
            }

            LogUtil.e("testLoggetPropertyContent");

            StringBuilder buffer = new StringBuilder();
            InputStream in = null;
            // A failure to open the exact name is swallowed, leaving the stream null so that the
            // prefix search below runs.
            try {
                in = context.getAssets().open(fileName);
            } catch (Throwable t) {
            }
            try {
                if (in == null) {
                    //去查找所有assets下文件与fileName匹配
                    String configFile = null;
                    // Picks the first root asset whose name starts with the file name, e.g.
                    // "sdkinfo.res.json"; if several match, the listing order decides which one is
                    // used.
                    String[] assetsFiles = context.getAssets().list("");
                    for (String item : assetsFiles) {
                        if (item.startsWith(fileName)) {
                            configFile = item;
                            break;
                        }
                    }
                    if (configFile != null) {
                        in = context.getAssets().open(configFile);
                    } else {
                        // The exception thrown next goes to the catch below, which caches an empty
                        // object.
                        LogUtil.e("djtest not found configFile");
                        //依旧找不到。。
                        throw new Exception("not found configFile");
                    }
                }
                BufferedReader reader = new BufferedReader(new InputStreamReader(in));
                String line;
                // readLine drops line terminators and the lines are joined with nothing between
                // them, which JSON does not need between tokens.
                while ((line = reader.readLine()) != null) {
                    buffer.append(line);
                }
                String _configStr = buffer.toString();
                configCache = new JSONObject(_configStr);
                LogUtil.e("testLoggetPropertyContent finish");

            } catch (Exception e) {
                LogUtil.e("testLoggetPropertyContent error");
                e.printStackTrace();
                // A read or parse error leaves an empty config, so every key reads as "" and
                // boolean lookups return their defaults.
                configCache = new JSONObject();
            } finally {
                // The stream is closed whichever path opened it, and any error from close is
                // ignored.
                if (in != null) {
                    try {
                        in.close();
                    } catch (Exception ignored) {
                    }
                }
            }
        }
        return configCache;
    }

    public static JSONObject toJson(Context context) {
        Map<String, Object> map = getPublisherInfo(context);
        return new JSONObject(map);
    }

    /**
     * Uses the raw configured distributor, unlike getIdentityJson, which resolves it through
     * getFinalDistributor.
     */
    public static Map<String, Object> getPublisherInfo(Context context) {
        Map<String, Object> map = new HashMap<>();
        map.put("publisher", getValue(SdkKey.KEY_PUBLISHER, context));
        map.put("distributor", getValue(SdkKey.KEY_DISTRIBUTOR, context));
        return map;
    }

    public static JSONObject getIdentityJson(Context context) {
        JSONObject gameInfo = new JSONObject();
        try {
            gameInfo.put("game_id", getValue(SdkKey.KEY_GAMEID, context));
            gameInfo.put("publisher", getValue(SdkKey.KEY_PUBLISHER, context));
            gameInfo.put("distributor", getFinalDistributor(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return gameInfo;
    }

    /**
     * A null context counts as complete without any checks; otherwise game id, publisher and
     * distributor must all be non-blank.
     */
    public static boolean isConfigComplete(Context context) {
        if (context == null) {
            return true;
        }
        String gameId = getValue(SdkKey.KEY_GAMEID, context);
        if (StringUtil.isBlank(gameId)) {
            return false;
        }
        String publisher = getValue(SdkKey.KEY_PUBLISHER, context);
        if (StringUtil.isBlank(publisher)) {
            return false;
        }
        String distributor = getValue(SdkKey.KEY_DISTRIBUTOR, context);
        return !StringUtil.isBlank(distributor);
    }

    /**
     * Since missing keys come back as "", a blank test is enough to apply the default.
     */
    public static String getValueOrDefault(SdkKey key, Context context, String defaultValue) {
        String value = getValue(key, context);
        if (StringUtil.isBlank(value)) {
            return defaultValue;
        } else {
            return value;
        }
    }

    /**
     * optBoolean accepts a JSON boolean or a "true"/"false" string; any other value, or a missing
     * key, gives the default.
     */
    public static boolean getBoolean(SdkKey key, boolean defalutValue, Context context) {
        try {
            JSONObject config = loadConfig(context);
            if (config == null) {
                return defalutValue;
            }
            return config.optBoolean(key.toString(), defalutValue);
        } catch (Exception e) {
            return defalutValue;
        }
    }

    /**
     * Produces a one-element array holding the fixed SDK name and version.
     */
    public static JSONArray toJsonArray() {
        JSONArray sdkinfo = new JSONArray();
        Map<String, Object> sdkInfoMap = SdkInfo.getSdkInfoMap();
        JSONObject jsonObject = new JSONObject(sdkInfoMap);
        sdkinfo.put(jsonObject);
        return sdkinfo;
    }

    /**
     * The first call decides the result for the rest of the process.
     */
    public static String getFinalDistributor(Context context) {
        if (distributorCache != null) {
            return distributorCache;
        }
        String finalDistributor = getValue(SdkKey.KEY_DISTRIBUTOR, context);
        // Only distributors containing this marker trigger the reflective lookup: the static
        // getInstance is invoked with a null receiver, then getChannel(context) is called on the
        // returned object.
        if (finalDistributor != null && finalDistributor.contains("TOUTIAOMUBAO")) {
            try {
                Class<?> aClass = Class.forName("com.branelin.market.BranelinMarketSDK");
                Method instanceMethod = aClass.getDeclaredMethod("getInstance");
                Method invokeMethod = aClass.getMethod("getChannel", Context.class);
                distributorCache = (String) invokeMethod.invoke(instanceMethod.invoke(null), context);
                LogUtil.e("getFinalDistributor finalDistributor1:" + distributorCache);
            } catch (Exception e) {
                LogUtil.e("No integrated BranelinMarketSDK:" + e);
                // If the class or its methods are absent or throw, the configured value is used
                // instead.
                distributorCache = getValue(SdkKey.KEY_DISTRIBUTOR, context);
            }
        }
        // A blank or null channel falls back to the configured value; with the key missing,
        // finalDistributor is "", which is then cached as non-null.
        if (StringUtil.isBlank(distributorCache)) {
            distributorCache = finalDistributor;
        }
        LogUtil.i("final distributor:" + distributorCache);
        return distributorCache;
    }

    /**
     * Fixed metadata: name "BRANELIN_SDK" and version 1, independent of the config file.
     */
    public static Map<String, Object> getSdkInfoMap() {
        Map<String, Object> map = new HashMap<>();
        map.put("name", "BRANELIN_SDK");
        map.put("version", 1);
        return map;
    }
}
