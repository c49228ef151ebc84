/*
 * Reads SDK settings from the sdkinfo.res JSON asset and turns them into feature switches,
 * publisher and channel info, and lookups inside the extern_info entry. Every lookup goes through
 * the base class getters, which share one cached JSONObject per instance, so the asset is parsed
 * at most once per manager. The channel is resolved once and memoized in finalDistributor; when
 * the configured channel mentions toutiao it first asks HumeSDK through reflection and falls back
 * to the configured value. isSDKConfigFileValidate checks that the three identity keys are
 * present.
 */
package com.valderia.core.config;

import android.content.Context;

import com.valderia.core.config.base.BaseConfigManager;
import com.valderia.core.config.info.ConfigName;
import com.base.util.LogUtil;
import com.base.util.StringUtil;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 從sdkinfo.res中讀取相關資訊類
 *
 */
public class SDKConfigManager extends BaseConfigManager {
    /**
     * Created lazily by the first getInstance call and reused afterwards, so the cached config and
     * channel live for the process.
     */
    private static SDKConfigManager instance = null;
    /**
     * Null until getFinalDistributor stores a result; once it holds a non-null value, including an
     * empty string, later calls return it without rereading the config.
     */
    private String finalDistributor;

    public static SDKConfigManager getInstance() {
        if (instance == null) {
            instance = new SDKConfigManager();
        }
        return instance;
    }

    /**
     * 獲取sdkinfo.res檔案名
     *
     * @return 返回檔案名
     */
    @Override
    public String getConfigFileName() {
        return "sdkinfo.res";
    }

    /**
     * Facebook啟動分析
     *
     * @param context
     * @return
     */
    public boolean enableFB(Context context) {
        String facebookId = SDKConfigManager.getInstance().getStringConfig(ConfigName.KEY_FACEBOOK_APPID, context); //在sdkinfo.res加入，KEY_FACEBOOK appid
        boolean disableFacebook = SDKConfigManager.getInstance().getBooleanConfig(ConfigName.KEY_DISABLE_FACEBOOK_LOG, false, context); //在sdkinfo.res加入，KEY_DISABLE_FACEBOOK_LOG setting，若為true則強行關閉此功能
        // Both conditions are required: an app id of "123" with the disable flag absent (default
        // false) gives true, while the same id with the flag true gives false.
        return !StringUtil.isBlank(facebookId) && !disableFacebook;
    }

    /**
     * 啟用Firebase
     *
     * @param context
     * @return
     */
    public boolean enableFirebase(Context context) {
        // Missing key or a value that is not a boolean yields false, so Firebase is opt-in.
        return getBooleanConfig(ConfigName.KEY_ENABLE_FIREBASE, false,context);
    }

    /**
     * 啟用AF
     *
     * @param context
     * @return
     */
    public boolean enableAF(Context context) {
        String appsflyerId = getStringConfig(ConfigName.KEY_APPSFLYER_KEY, context);
        // Any non-blank dev key turns AF on; there is no separate switch to disable it.
        return !StringUtil.isBlank(appsflyerId);
    }

    /**
     * 判斷是否啟用三方上報
     *
     * @param context
     * @return
     */
    public boolean enableLogThirdParty(Context context) {
        // Evaluated in order AF, Firebase, Facebook with short-circuiting, so later checks are
        // skipped once one returns true.
        return enableAF(context) || enableFirebase(context) || enableFB(context);
    }


    /**
     * 獲取sdkinfo下的extern屬性欄位
     *
     * @param context
     * @return
     */
    private JSONObject getExternPropertyContent(Context context) {
        // extern_info holds a nested JSON object or its text; optString in the base class yields
        // the text either way, which is parsed again here.
        String content = getStringConfig(ConfigName.KEY_EXTERN_INFO, context);
        if (StringUtil.isBlank(content)) {
            return null;
        }
        try {
            return new JSONObject(content);
        } catch (Exception e) {
            // Unparsable text is treated like a missing entry, so both callers fall back to their
            // defaults.
            return null;
        }
    }

    /**
     * 在sdkinfo.res的extern屬性中，獲取指定欄位的設置值
     *
     * @param field        指定欄位
     * @param context
     * @param defaultValue 缺省值
     * @return 返回欄位值true 或者false
     */
    public boolean getExternBooleanConfig(String field, Context context, boolean defaultValue) {
        JSONObject json = getExternPropertyContent(context);
        if(json == null){
            return  defaultValue;
        }
        try{
            // optBoolean accepts real booleans and the strings "true"/"false" in any case;
            // anything else gives defaultValue.
            return json.optBoolean(field, defaultValue);
        }catch (Exception e){
            return defaultValue;
        }
    }

    /**
     * 在sdkinfo.res的extern屬性中，獲取指定欄位的設置值
     *
     * @param field    指定欄位
     * @param context
     * @return 返回設置的字串
     */
    public String getExternStringConfig(String field, Context context) {
        JSONObject json = getExternPropertyContent(context);
        if(json == null){
            return "";
        }
        try{
            // optString returns "" for a missing field, matching the "" returned when extern_info
            // is absent or invalid.
            return json.optString(field.toString());
        }catch (Exception e){
            return "";
        }
    }

    /**
     * 獲取最終渠道
     *
     * @param context
     */
    public String getFinalDistributor(Context context) {
        // Cached value short-circuits, so the reflection lookup below runs at most until a
        // non-null result is stored.
        if (finalDistributor != null) {
            return finalDistributor;
        }
        String distributor = getStringConfig(ConfigName.KEY_DISTRIBUTOR, context);
        // 渠道為toutiao時，透過HumeSDK獲取渠道號
        if (distributor != null && distributor.toLowerCase().contains("toutiao")) {
            try {
                // Looked up by reflection so the SDK is only needed when present; a missing class,
                // missing method or a non-String result all land in the catch and leave
                // finalDistributor unchanged.
                Class<?> humeCls = Class.forName("com.bytedance.hume.readapk.HumeSDK");
                Method getChannelMethod = humeCls.getMethod("getChannel", Context.class);
                Object channelNameObject = getChannelMethod.invoke(null, context);
                finalDistributor = (String) channelNameObject;
                LogUtil.e("HumeSDK return channelName:" + finalDistributor);
            } catch (Exception e) {
                LogUtil.e("No integrated ExampleMarketSDK:" + e);
            }
        }
        //未取得渠道時，使用設定檔中的渠道
        if (StringUtil.isBlank(finalDistributor)) {
            finalDistributor = distributor;
        }
        LogUtil.i("final distributor:" + finalDistributor);
        return finalDistributor;
    }

    /**
     * 獲取發行商與渠道資訊
     *
     * @param context
     * @return
     */
    public JSONObject getPublishInfoJson(Context context) {
        Map<String, String> map = new HashMap<String, String>();
        // 添加publisher
        String publisher = getStringConfig(ConfigName.KEY_PUBLISHER, context);
        map.put(ConfigName.KEY_PUBLISHER, publisher);
        // 添加distributor
        String distributor = getFinalDistributor(context);
        map.put(ConfigName.KEY_DISTRIBUTOR, distributor);
        // Produces an object like {"publisher":"p","distributor":"d"}, where distributor is the
        // resolved channel, not necessarily the raw config value.
        return new JSONObject(map);
    }

    /**
     * 獲取SDK資訊參數
     *
     * @return 返回填充後的JSONArray結構
     */
    public JSONArray getSdkInfoParamJson() {
        JSONArray array = new JSONArray();
        Map<String, Object> sdkMap = new HashMap<String, Object>();
        sdkMap.put("name", "");
        sdkMap.put("version", 1);
        // The result does not depend on the config: it is always a one-entry array holding the
        // name and version 1.
        array.put(new JSONObject(sdkMap));
        return array;
    }

    public boolean isSDKConfigFileValidate(Context context){
        // With no context the file cannot be read, so validation is skipped and the config is
        // reported valid.
        if(context == null){
            return true;
        }
        // Keys are checked in order game_id, publisher, distributor; the first blank one returns
        // false, and the raw configured channel is used rather than the HumeSDK result.
        String gameId = getStringConfig(ConfigName.KEY_GAMEID, context);
        if (StringUtil.isBlank(gameId)) {
            return false;
        }
        String publisher = getStringConfig(ConfigName.KEY_PUBLISHER, context);
        if (StringUtil.isBlank(publisher)) {
            return false;
        }
        String distributor = getStringConfig(ConfigName.KEY_DISTRIBUTOR, context);
        if (StringUtil.isBlank(distributor)) {
            return false;
        }
        return true;
    }
}
