/*
 * Holds the activation-code setting for this install's distributor, parsed from the online
 * parameters JSON. init stores the raw parameters and parses them at once. Parsing walks
 * open_params.activeCodeConfig and, when isEnable is true, takes activeCode and isEnablePopup from
 * the first entry whose distributor equals SDKConfigManager's final distributor. isNeedUserVerify
 * is true when a non-empty code was found or the popup flag is set.
 */
package com.branelin.sdk.active_code;

import android.content.Context;
import android.text.TextUtils;

import com.valderia.core.config.SDKConfigManager;

import org.json.JSONArray;
import org.json.JSONObject;

public class ActiveCodeManager {

    private static final String TAG = "ActiveCodeManager";
    /**
     * Created on the first getInstance call, without synchronization.
     */
    private static ActiveCodeManager sManager ;
    private String mActiveCode ;
    private boolean isNeedPopup = false ;
    // 线上配置
    private String mOnlineParams ;

    private ActiveCodeManager(){
        // Starts empty, so isNeedUserVerify is false until a matching entry sets a code or the
        // popup flag.
        mActiveCode = "" ;
    }

    public static ActiveCodeManager getInstance() {
        if(sManager == null){
            sManager = new ActiveCodeManager();
        }
        return sManager ;
    }

    /**
     * 初始化
     */
    public void init(String onlineParams , Context context) {
        mOnlineParams = onlineParams ;
        parseActiveCodeConfig(context);
    }

    /**
     * 是否需要判断用户身份
     * @return true 需要
     */
    public boolean isNeedUserVerify(){
        return !TextUtils.isEmpty(mActiveCode) || isNeedPopup ;
    }

    public String getActiveCode() {
        return mActiveCode;
    }

    public boolean isNeedPopup() {
        return isNeedPopup;
    }

    public void parseActiveCodeConfig(Context context) {
        // Any problem, such as null params, a missing key or a wrong type, is caught and leaves
        // the earlier values as they were, since values are written only on a match.
        try {
            JSONObject jsonObject = new JSONObject(mOnlineParams).getJSONObject("open_params").getJSONObject("activeCodeConfig");
            boolean isEnable = jsonObject.getBoolean("isEnable");
            if(isEnable){
                JSONArray distributorConfigList = jsonObject.getJSONArray("distributorConfigList");
                for (int i = 0; i < distributorConfigList.length(); i++) {
                    JSONObject item = distributorConfigList.getJSONObject(i);
                    // optString tolerates a missing distributor, but activeCode and isEnablePopup
                    // are required; getString and getBoolean throw if either is absent, which ends
                    // the parse.
                    String distributor = item.optString("distributor");
                    String activeCode = item.getString("activeCode");
                    boolean isEnablePopup = item.getBoolean("isEnablePopup");
                    // The first matching entry wins, and later entries with the same distributor
                    // are ignored.
                    if(distributor.equals(SDKConfigManager.getInstance().getFinalDistributor(context))){
                        isNeedPopup = isEnablePopup ;
                        mActiveCode = activeCode ;
                        break;
                    }
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

}
