/*
 * Base for managers that read one JSON config file from the app's assets, with the subclass
 * supplying the file name. Every typed getter goes through getPropertyContent, which loads and
 * parses the file once and caches it in jsonConfig; later calls reuse that object. A missing file
 * or bad JSON caches an empty object, so getters then return their defaults, null or "" instead of
 * throwing.
 */
package com.valderia.core.config.base;

import android.content.Context;

import com.base.util.LogUtil;
import com.base.util.StringUtil;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 設定檔案管理基底類
 *
 */
public abstract class BaseConfigManager {
    /**
     * volatile lets the unlocked check in getPropertyContent see a fully built object; after the
     * first load it is never null again.
     */
    protected volatile JSONObject jsonConfig = null;

    /**
     * 子類須繼承此類並返回檔案名
     *
     * @return 返回配置檔案名
     */
    public abstract String getConfigFileName();

    /**
     * 獲取設定
     *
     * @param field        欄位Key
     * @param defaultValue 缺省值
     * @param context
     * @return 返回配置值
     */
    public boolean getBooleanConfig(String field, boolean defaultValue, Context context) {
        JSONObject json = null;
        try {
            // The try also covers a null field, whose toString throws, returning defaultValue in
            // that case.
            json = getPropertyContent(context);
            if(json == null){
                return defaultValue;
            }
            return json.optBoolean(field.toString(), defaultValue);
        } catch (Exception e) {
            return defaultValue;
        }
    }

    /**
     * 獲取設定
     *
     * @param field    欄位Key
     * @param context
     * @return 返回配置所帶的字串
     */
    public String getStringConfig(String field, Context context) {
        JSONObject json = getPropertyContent(context);
        if(json == null){
            return null;
        }
        // optString converts non-string values to text (a stored 5 becomes "5") and gives "" for a
        // missing key.
        return json.optString(field.toString());

    }

    /**
     * 獲取設定
     *
     * @param field        欄位Key
     * @param defaultValue 缺省值
     * @param context
     * @return 返回配置所帶的字串
     */
    public String getStringConfig(String field, Context context,String defaultValue) {
        String value = getStringConfig(field, context);
        // Both null and blank values fall back, so a stored "" returns defaultValue.
        if (StringUtil.isBlank(value)) {
            value = defaultValue;
        }
        return value;
    }

    /**
     * 獲取設定
     *
     * @param field    欄位Key
     * @param context
     * @return 以 list 方式返回配置所帶的 JSONArray 資料
     */
    public List<String> getStringListConfig(String field, Context context) {
        try{
            JSONObject json = getPropertyContent(context);
            if(json == null){
                return null;
            }
            // getJSONArray throws when the key is missing or not an array, and any failure returns
            // null rather than a partial list.
            JSONArray array = json.getJSONArray(field.toString());
            int length = array.length();
            List<String> list = new ArrayList<String>();
            for(int i = 0; i < length; i++){
                list.add(array.getString(i));
            }
            return list;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * 獲取設定
     *
     * @param field    欄位Key
     * @param context
     * @return 以 JSONArray 格式返回配置所帶的 JSONArray 資料
     */
    public JSONArray getJSONArrayConfig(String field, Context context) {
        try {
            JSONObject json = getPropertyContent(context);
            if(json == null){
                return null;
            }
            // Returns null for a missing or non-array key, the same as when no config is loaded.
            return json.getJSONArray(field.toString());
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 獲取配置的內容原始內容字串
     * 內部已實現缓存機制,當内存中無值，则从配置文件中读取，否则返回内存值
     *
     * @param context 传入模块已获取的application context資訊
     * @return
     */
    protected JSONObject getPropertyContent(Context context) {
        // Fast path without locking once a config, even an empty one, has been cached.
        if (jsonConfig != null) {
            return jsonConfig;
        }
        // The lock is the class object, so loads in all subclasses are serialized against each
        // other even though each instance keeps its own jsonConfig.
        synchronized (BaseConfigManager.class) {
            // Rechecked because another thread may have finished loading while this one waited for
            // the lock.
            if (jsonConfig != null) {
                return jsonConfig;
            }
            LogUtil.i(BaseConfigManager.class.getName() + "---getPropertyContent");
            StringBuilder sb = new StringBuilder();
            InputStream configStream = null;
            try {
                try {

                    // Any Throwable from the exact-name open is only logged, so a missing file
                    // falls through to the prefix search below.
                    configStream = context.getAssets().open(getConfigFileName());
                } catch (Throwable e) {
                    LogUtil.e(BaseConfigManager.class.getName() + "---getPropertyContent", e);
                }
                if (configStream == null) {
                    String filenameToUse = null;
                    // First asset in list order whose name starts with the config name wins, e.g.
                    // "sdkinfo.res.json" would be used for "sdkinfo.res".
                    for (String fileName : context.getAssets().list("")) {
                        if (fileName.startsWith(getConfigFileName())) {
                            filenameToUse = fileName;
                            break;
                        }
                    }
                    if (filenameToUse == null) {
                        LogUtil.e(BaseConfigManager.class.getName() + "---getPropertyContent---not found configFile");
                        // Thrown so the outer catch caches an empty config instead of leaving
                        // jsonConfig null.
                        throw new Exception("not found configFile");
                    }
                    configStream = context.getAssets().open(filenameToUse);
                }
                // readLine drops line breaks and lines are joined directly, which JSON tolerates
                // between tokens.
                BufferedReader br = new BufferedReader(new InputStreamReader(configStream));
                String s = "";
                while ((s = br.readLine()) != null) {
                    sb.append(s);
                }
                String result = sb.toString();
                jsonConfig = new JSONObject(result);
                LogUtil.i(BaseConfigManager.class.getName() + "---getPropertyContent finish:" + result);
            } catch (Exception e) {
                LogUtil.e(BaseConfigManager.class.getName() + "---getPropertyContent error", e);
                e.printStackTrace();
                // Caching an empty object means later calls do not retry the load; a null context
                // on the first call also ends up here.
                jsonConfig = new JSONObject();
            } finally {
                // Runs on every path, including after a parse error, so the asset stream is always
                // closed once opened.
                if (configStream != null) {
                    try {
                        configStream.close();
                    } catch (Exception e) {
                        LogUtil.e(BaseConfigManager.class.getName() + "---getPropertyContent close error", e);
                    }
                }
            }

        }
        return jsonConfig;
    }

}
