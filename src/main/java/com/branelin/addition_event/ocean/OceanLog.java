/*
 * Implements IPredefinedEvent on top of the ByteDance AppLog SDK. init is the only place
 * AppLog.init is called, so it comes before the reporting calls. It builds an InitConfig from
 * AddLogConfig's app id, channel and IMEI/MAC switches, enables auto tracking and play tracking,
 * and disables SDK logging. It also enables encryption and compression, then starts AppLog with
 * the config's context. The other methods pass their arguments straight to AppLog.onEventV3,
 * WhalerGameHelper or GameReportHelper.
 */
package com.branelin.addition_event.ocean;

import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.game.GameReportHelper;
import com.bytedance.applog.game.WhalerGameHelper;
import com.valderia.core.utils.LogUtil;
import com.branelin.addition_event.AddLogConfig;
import com.branelin.addition_event.IPredefinedEvent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OceanLog implements IPredefinedEvent {

    /**
     * Created lazily by getInstance with double-checked locking.
     */
    private static OceanLog instance;

    public static OceanLog getInstance() {
        if (instance == null) {
            synchronized (OceanLog.class) {
                if (instance == null) {
                    instance = new OceanLog();
                }
            }
        }
        return instance;
    }

    private OceanLog() {
    }

    @Override
    public void init(AddLogConfig addLogConfig) {
        // With assertions off, which is normal on Android, a null config instead fails at getAppId
        // on the next lines with a NullPointerException.
        assert addLogConfig != null;
        LogUtil.i("addition_event", "init addLogConfig:" + addLogConfig);
        InitConfig config = new InitConfig(addLogConfig.getAppId(), addLogConfig.getChannel());
        config.setUriConfig(0);
        config.setImeiEnable(addLogConfig.isEnableImei());
        config.setMacEnable(addLogConfig.isEnableMac());
        config.setAutoTrackEnabled(true);
        config.setLogEnable(false);

        // A static AppLog switch, set before AppLog.init is called below.
        AppLog.setEncryptAndCompress(true);

        config.setEnablePlay(true);

        AppLog.init(addLogConfig.getContext(), config);
    }

    @Override
    public void logCustomEvent(String eventName, Map<String, Object> paramsMap) {
        // Copies each map entry into a JSONObject. A JSONException stops the copy at that entry,
        // but the event is still sent with the entries copied so far. paramsMap itself must not be
        // null.
        JSONObject props =new JSONObject();
        try {
            for (Map.Entry<String, Object> entry : paramsMap.entrySet()) {
                props.put(entry.getKey(), entry.getValue());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(eventName, props);
    }

    /**
     * Forwards the ad-start details unchanged; remark is a raw HashMap passed as is.
     */
    @Override
    public void onAdShow(
            String adNetworkName,
            String adNetworkPlacement,
            String scenario,
            HashMap remark) {
        // AD START REPORT AD DATA;

        WhalerGameHelper.adShow(adNetworkName, adNetworkPlacement, scenario, remark);

    }

    /**
     * Forwards the ad-end details, including the result string, unchanged.
     */
    @Override
    public void onAdShowEnd(
            String adNetworkName,
            String adNetworkPlacement,
            String scenario,
            String result,
            HashMap remark) {
        // AD END REPORT AD DATA;

        WhalerGameHelper.adShowEnd(adNetworkName, adNetworkPlacement, scenario, result, remark);

    }

    /**
     * Writes each argument to logcat under the OceanLog tag before reporting, so purchases stay
     * visible even with SDK logging disabled.
     */
    @Override
    public void onPurchase(String contentType, String contentName, String contentID, int contentNum, String paymentChannel, String currencyType, boolean purchaseSuccess, int currencyAmount) {
        Log.d("OceanLog", "onPurchase->contentType:" + contentType);
        Log.d("OceanLog", "onPurchase->contentName:" + contentName);
        Log.d("OceanLog", "onPurchase->contentId:" + contentID);
        Log.d("OceanLog", "onPurchase->contentNum:" + contentNum);
        Log.d("OceanLog", "onPurchase->paymentChannel:" + paymentChannel);
        Log.d("OceanLog", "onPurchase->currency:" + currencyType);
        Log.d("OceanLog", "onPurchase->isSuccess:" + purchaseSuccess);
        Log.d("OceanLog", "onPurchase->currencyAmount:" + currencyAmount);

        GameReportHelper.onEventPurchase(contentType,
                contentName,
                contentID,
                contentNum,
                paymentChannel,
                currencyType,
                purchaseSuccess,
                currencyAmount
        );

    }

    /**
     * Forwards the registration method and whether it succeeded.
     */
    @Override
    public void onRegister(String method, boolean success) {
        GameReportHelper.onEventRegister(method, success);
    }
}
