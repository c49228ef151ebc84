/*
 * Sends analytics events to a log collector through JMData. initSDK has to run first: it checks
 * uploadPath, fills in a puid when none is given, stores the context and subChannel in static
 * fields, sets request headers, and then configures JMData and sends an sdk_init event. After
 * that, the ad, IMEI and custom-event methods send their parameters through JMData.onEvent and add
 * subChannel when one was set. onCreate stores a context so the init overloads can run without
 * one. onResume and onPause pass activity lifecycle calls on to JMData.
 */
package com.branelin;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.ApplicationContextHolder;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.base.util.StringUtil;
import com.base.util.app.SizeUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 初始化的时候请尽早调用 init 方法。
 */
public class BranelinAnalysisSDK implements com.base.IPublic {
    /**
     * Set only by initSDK. Every event method adds it as a "subChannel" parameter when it is not
     * null, so events sent before initSDK go out without it.
     */
    private static String subChannel;
    /**
     * Set by onCreate or initSDK. The init overloads and the IMEI, OAID and UID setters read it,
     * so one of those two methods must run before them.
     */
    public static Context mContext;

    /**
     * Ad starts playing <br />
     * 广告开始播放
     *
     * @param adSource       ad source
     * @param adType         ad type
     * @param adPlacementId  ad placement id
     * @param adId           ad id
     * @param adEntrance     ad entrance
     * @param placementPrice ad placement price
     */
    public static void logStartPlayAd(String adSource, String adType, String adPlacementId, String adId, String adEntrance, double placementPrice) {
        Log.i(TAG, TAG + "---logStartPlayAd:" + adSource + "--" + adType + "--" + adPlacementId + "--" + adId + "--" + adEntrance + "--" + placementPrice);
        // The adId argument is stored under the key "adUnitId" and adEntrance under "AdEntrance".
        // placementPrice is autoboxed to a Double in the map.
        Map<String, Object> params = new HashMap<>();
        params.put("adSource", adSource);
        params.put("adType", adType);
        params.put("adPlacementId", adPlacementId);
        params.put("adUnitId", adId);
        params.put("AdEntrance", adEntrance);
        params.put("placementPrice", placementPrice);
        if (subChannel != null) {
            params.put("subChannel", subChannel);
        }
        JMData.onEvent("ToponStartPlayAd", params);
    }

    private static final String TAG = "BranelinAnalysisSDK";

    /**
     * Of the three device-ID setters, only this one also sends an event ("set_imei_success"). Its
     * parameter map holds nothing but subChannel, if that is set.
     */
    public static void setImeiData(String imei) {
        FingerInfo.getFinger(mContext).setImei(imei);
        Log.i(TAG, TAG + "---logSetImeiSuccess");
        Map<String, Object> params = new HashMap<>();
        if (subChannel != null) {
            params.put("subChannel", subChannel);
        }
        JMData.onEvent("set_imei_success", params);

    }

    public static void setOaid(String oaid) {
        FingerInfo.getFinger(mContext).setOAID(oaid);
        Log.i(TAG, TAG + "---logSetOaidSuccess");
    }

    public static void setUid(String uid) {
        FingerInfo.getFinger(mContext).setCustomUid(uid);
        Log.i(TAG, TAG + "---logSetCustomSuccess");
    }

    /**
     * If subChannel is set, it is written into the caller's own map, so that map changes after the
     * call. A null map is replaced with a new one only in that case. When subChannel is null,
     * params is passed on as given, even if it is null.
     */
    public static void logCustomEvent(String event, Map<String, Object> params) {
        Log.i(TAG, TAG + "---logCustomEvent:" + event);
        if (subChannel != null) {
            if (params == null) {
                params = new HashMap<>();
            }
            params.put("subChannel", subChannel);
        }
        JMData.onEvent(event, params);
    }

    /**
     * The sdk needs to synchronize the onResume() method of the activity in 'onResume'<br/>
     * sdk 需要在 Activity 的 onResume 方法同步调用<br/>
     */
    public static void onResume() {
        JMData.onResume();
    }

    /**
     * The sdk needs to synchronize the onPause() method of the activity in 'onPause'<br/>
     * sdk 需要在 Activity 的 onPause 方法同步调用<br/>
     */
    public static void onPause() {
        JMData.onPause();
    }

    /**
     * Method to be called in Application for initialization<br/>
     * SDK 初始化需要在 Application 中调用<br/>
     *
     * @param context application context
     */
    public static void onCreate(Context context) {
        mContext = context;
    }

    /**
     * The initialization method of SDK initializes the sdk and prepares to collect data<br/>
     * SDK 初始化方法，初始化 sdk 返回正确的参数，准备采集数据<br/>
     *
     * @param context      Application Context
     * @param distributor  distributor code or pkg name
     * @param appId        app id
     * @param appKey       app key
     * @param uploadHost   server address of SDK reporting data
     * @param uploadPath   server address of SDK reporting data
     * @param puid         default is null
     */
    public static void initSDK(Context context,
                               String distributor,
                               String subChannel,
                               String appId,
                               String appKey,
                               String uploadHost,
                               String uploadPath,
                               String puid) {
        String logTag = "BranelinAnalysisSDK";
        // String.split drops trailing empty parts, so "clientlog/flow_name" gives 2 parts and
        // passes. "clientlog" and "clientlog/" each give 1 part and throw before any state is
        // changed.
        if (uploadPath.split("/").length <= 1) {
            throw new IllegalArgumentException("The format of uploadPath is similar to \"clientlog/flow_name\"");
        } else {
            // A blank puid, such as null from the shorter overloads, is replaced by a generated
            // one. That same value is used for the device-id header and for the JMData
            // configuration.
            if (StringUtil.isBlank(puid)) {
                puid = Puid.getPuid(context.getApplicationContext());
            }
            mContext = context;

            // This must be assigned before innerInit, which reads the static field when it builds
            // the sdk_init parameters.
            BranelinAnalysisSDK.subChannel = subChannel;
            Log.i(logTag, logTag + "---Puid:" + puid);
            ApplicationContextHolder.holdContext(context);
            // Headers are set up before JMData is initialized and before the sdk_init event is
            // sent.
            initHeaderInfo(context.getApplicationContext(), appId, appKey, puid);
            innerInit(context.getApplicationContext(), distributor, appId, appKey, uploadHost, uploadPath, puid);
        }
    }

    /**
     * SDK default uses ClientLog data reporting domain name and server path<br/>
     * SDK 默认使用 ClientLog 的数据上报域名及服务器路径<br/>
     *
     * @param distributor distributor
     * @param appId       app  id
     * @param appKey      app key
     */
    public static void initSDK(Context context,
                               String distributor,
                               String subChannel,
                               String appId,
                               String appKey,
                               String puid) {
        // Uses the default collector host and the path "clientlog/light_client_log". That path has
        // two segments, so it passes the uploadPath check.
        initSDK(context, distributor, subChannel, appId, appKey, "https://log-collector.example",
                "clientlog/light_client_log", puid);
    }

    private static void innerInit(Context context,
                                  String distributor,
                                  String appId,
                                  String appKey,
                                  String uploadHost,
                                  String uploadPath,
                                  String puid) {

        JMData.init(context, JMConfiguration.init(appId, appKey)
                .setPostUrl(uploadHost + "/" + uploadPath)
                .setTimeUrl(uploadHost + "/time")
                .setPostMaskKey("YOUR_POST_MASK_KEY")
                .setPUID(puid));
        Map<String, Object> params = new HashMap<>();
        params.put("distributor", distributor);
        if (subChannel != null) {
            params.put("subChannel", subChannel);
        }
        params.put("system_vn", Build.VERSION.RELEASE);
        // Device type and the internal and external storage totals and available space are read
        // from FingerInfo and converted from bytes to kilobytes, then sent once with sdk_init.
        params.put("device_type", FingerInfo.getFinger(context).isPad(context) ? "Pad" : "Phone");
        params.put("inner_storage_total_kb", SizeUtil.bytes2kb(FingerInfo.getFinger(context).getInnerSDcardTotalSize()));
        params.put("inner_storage_avaiable_kb", SizeUtil.bytes2kb(FingerInfo.getFinger(context).getInnerSDcardAvailableSize()));
        params.put("ext_storage_total_kb", SizeUtil.bytes2kb(FingerInfo.getFinger(context).getExtSDcardTotalSize()));
        params.put("ext_storage_avaiable_kb", SizeUtil.bytes2kb(FingerInfo.getFinger(context).getExtSDcardAvailableSize()));
        JMData.onEvent("sdk_init", params);
        Log.i(TAG, "init success with params: " + params);
    }

    private static void initHeaderInfo(Context context, String appId, String appKey, String puid) {
        // The header manager is set up with the key appId + "_" + appKey.
        HeaderManager.getInstance().init(context, appId + "_" + appKey);
        HeaderManager.getInstance().putHeader("sdk_version", "1.9.18");
        HeaderManager.getInstance().putHeader("device-id", puid);
        // The idfa header is added only when the FingerInfo completion callback fires, so requests
        // sent before then lack it.
        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo fingerInfo) {
                HeaderManager.getInstance().putHeader("idfa", fingerInfo.getIdfa());
            }
        });
    }

    /**
     * Requires onCreate (or an earlier initSDK) to have stored a context. Without one, it only
     * logs an error and returns without throwing.
     */
    public static void init(String distributor, String subChannel, String appId, String appKey, String uploadHost, String uploadPath) {
        if (mContext == null) {
            Log.e(TAG, "Init Error---Context is null");
        } else {
            initSDK(mContext, distributor, subChannel, appId, appKey, uploadHost, uploadPath);
        }
    }

    public static void init(String distributor, String subChannel, String appId, String appKey) {
        if (mContext == null) {
            Log.e(TAG, "Init Error---Context is null");
        } else {
            initSDK(mContext, distributor, subChannel, appId, appKey);
        }
    }

    public static void initSDK(Context context,
                               String distributor,
                               String subChannel,
                               String appId,
                               String appKey,
                               String uploadHost,
                               String uploadPath) {
        // A null puid makes initSDK generate one.
        initSDK(context, distributor, subChannel, appId, appKey, uploadHost, uploadPath, null);
    }

    public static void initSDK(Context context,
                               String distributor,
                               String subChannel,
                               String appId,
                               String appKey) {
        // Default host and path with a null puid, so initSDK generates the device ID.
        initSDK(context, distributor, subChannel, appId, appKey, "https://log-collector.example",
                "clientlog/light_client_log", null);
    }
}
