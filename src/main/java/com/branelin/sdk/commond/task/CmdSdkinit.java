/*
 * Runs the SDK's startup sequence once app init has finished, then reports the result through the
 * task's callback helper. The first call in a process records install and login-day data, starts
 * push and crash reporting and logs signing values. Each call that comes before success then reads
 * the game and SDK config, starts ads, payment and analytics, and requests online parameters from
 * the server. That response is spread across many managers, and success is reported only after
 * that. Two static flags are shared by every instance: one makes the first-run block run once, and
 * one makes later calls finish at once after a success.
 */
package com.branelin.sdk.commond.task;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.huawei.agconnect.config.AGConnectServicesConfig;
import com.huawei.agconnect.config.LazyInputStream;
import com.valderia.apkupdate.ApkUpdateManager;
import com.valderia.core.ModuleAnalysis;
import com.valderia.core.config.ApplicationContextHolder;
import com.valderia.core.func.analysis.JMConfiguration;
import com.valderia.core.func.analysis.JMData;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.utils.LauncherUtil;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.device.FingerInfo;
import com.valderia.core.utils.device.MsaHelper_v2;
import com.valderia.core.utils.device.Puid;
import com.valderia.core.utils.encrypt.MD5Util;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.PreferencesUtil;
import com.valderia.core.utils.text.StringUtil;
import com.mopub.MopubCocosPlugin;
import com.mopub.MopubUnityPlugin;
import com.branelin.BraneLinSDK;
import com.branelin.addition_event.AddLogConfig;
import com.branelin.addition_event.HMHelper;
import com.branelin.addition_event.MarketManager;
import com.branelin.addition_event.ocean.OceanLog;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.active_code.ActiveCodeManager;
import com.branelin.sdk.base.InternalInitUtil;
import com.branelin.sdk.commond.Info.SdkinitFinishMessage;
import com.branelin.sdk.commond.Info.SdkinitInfo;
import com.branelin.sdk.config.DeviceConfigManager;
import com.branelin.sdk.config.GameConfigManager;
import com.branelin.sdk.config.SDKConfigManager;
import com.branelin.sdk.config.SDKIPv4InfoManager;
import com.branelin.sdk.customer.CSerLoopManager;
import com.branelin.sdk.customer.CSerManager;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.login.twitter.TwitterLoginManager;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.branelin.sdk.market.rating.RatingManager;
import com.branelin.sdk.network.UrlManager;
import com.branelin.sdk.network.retrofit2.Call;
import com.branelin.sdk.network.retrofit2.Response;
import com.branelin.sdk.network.retrofit2.sdk.SDKRetrofitHelper;
import com.branelin.sdk.network.retrofit2.sdk.SDKServerRespone;
import com.branelin.sdk.network.routers.OnlineParamRequest;
import com.branelin.sdk.open_params.OnlineParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.linkage.LinkagePurchaseManager;
import com.branelin.sdk.push.BranelinSDKPushManager;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.social.SocialManager;
import com.branelin.sdk.task.BaseTask;
import com.tencent.bugly.crashreport.CrashReport;

import dalvik.system.DexFile;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import branelin.AndroidXUtils;

/**
 * Task that turns a finished app init into an SDK init result; the generic types are the input
 * holding the context and configuration and the finish message sent on success.
 */
public class CmdSdkinit extends AppinitDependentSingleTask<SdkinitInfo, SdkinitFinishMessage> {
    /**
     * Set to true only inside the online-parameter success callback; once set, every later call
     * skips config parsing and the network and reports finish straight away. It is static and
     * package-visible, so it holds for the whole process across all instances.
     */
    static boolean hadinitSucceed = false;

    /**
     * Guards the first-run block so that block runs once per process; it is set even when later
     * steps in the same call fail, so a retry after a config error goes straight to config
     * parsing.
     */
    private static boolean hadSdkinit = false;

    @Override
    public String getTaskName() {
        return "CmdSdkInit";
    }

    /**
     * Returns false for every app-init error, whatever the input or error are.
     */
    @Override
    protected boolean onAppinitError(SdkinitInfo input, BranelinSDKError appinitError) {
        return false;
    }

    /**
     * Runs in three stages. The first is the once-only setup, then an early finish if init already
     * succeeded, then the full init whose result arrives later through the online-parameter
     * listener. Errors and finish both go through callbackHelper, and each path that reports
     * returns or waits on that listener.
     */
    @Override
    protected void onAppinitFinish(SdkinitInfo input, BaseTask<SdkinitInfo, SdkinitFinishMessage>.CallbackHelper callbackHelper) {
        LogUtil.i("testLog CmdSdkInit start");
        LogUtil.e("Branelin SDK is debug mode:false");
        // Null-checked only inside the first-run block; later calls use it without a check.
        final Context mContext = input.getContext();

        // 批量 SDKInit 只执行一次
        if (!hadSdkinit) {

            // A missing context stops the task with client error 10022 before any flag is set, so
            // the next call tries the first-run block again.
            if (mContext == null) {
                BranelinSDKError error = BranelinSDKError.newBuilder(10022)
                        .setClientMessage("Context is null")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build();
                callbackHelper.onError(error);
                LogUtil.e("CmdSdkinit mContext is null");
                return;
            }

            // 首次安装时生成安装标志
            if (!PreferencesUtil.containsKey(mContext, "union_install_flag")) {
                // The install flag is the MD5 of a random UUID and is written only when the key is
                // absent. It keeps the same value across launches until preferences are cleared.
                final String md5Flag = MD5Util.getMD5String(UUID.randomUUID().toString());
                PreferencesUtil.putString(mContext, "union_install_flag", md5Flag);
            }

            // BraneLin 推送
            BranelinSDKPushManager.getInstance().init(mContext);
            // The device-id header is set before the online-parameter request is built, because
            // that request sends HeaderManager's whole header map.
            HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(mContext));

            // bugly
            final String appId = SDKConfigManager.getStringConfig("bugly_app_id", mContext);
            // Crash reporting starts only when the SDK config has a non-blank bugly_app_id; the
            // user id is the same Puid used for the device-id header, and a bugly_init event
            // records the app id.
            if (!StringUtil.isBlank(appId)) {
                LogUtil.i("Launch Bugly appid:" + appId);
                CrashReport.initCrashReport(mContext, appId, true);
                CrashReport.setUserId(mContext, Puid.getPuid(mContext));
                BranelinSDKEvents.logCustomEvent("bugly_init", new HashMap<String, String>() {
                    {
                        put("appid", appId);
                    }
                });
            } else {
                LogUtil.e("Bugly appid is null");
            }

            // 上报 Sign 信息
            final String s5 = BranelinSDKCore.getInstance().getAsg5(mContext);
            final String s1 = BranelinSDKCore.getInstance().getAsg1(mContext);
            final String s2 = BranelinSDKCore.getInstance().getAsg2(mContext);
            // The three values are read from the core singleton and logged together as one custom
            // event, keyed s5, s1 and s2.
            BranelinSDKEvents.logCustomEvent("AppSgI", new HashMap<String, String>() {
                {
                    put("s5", s5);
                    put("s1", s1);
                    put("s2", s2);
                }
            });

            // 每日启动,总登录过的统计
            Calendar calendar = Calendar.getInstance();
            // The day key joins year, month and day of month with no separators, and
            // Calendar.MONTH counts from zero.
            calendar.setTimeInMillis(System.currentTimeMillis());
            StringBuilder dateString = new StringBuilder();
            dateString.append("").append(calendar.get(Calendar.YEAR)).append(calendar.get(Calendar.MONTH)).append(calendar.get(Calendar.DAY_OF_MONTH));
            // The total is read before the comparison so the stored count rises by exactly one on
            // the first launch of a new day key.
            int totalLoginCount = PreferencesUtil.getInt(mContext, "user_total_login_count", 0);
            // The stored key only changes when today's key differs, so several launches on the
            // same day count once.
            if (!dateString.toString().equals(PreferencesUtil.getString(mContext, "flag_last_login_day"))) {
                PreferencesUtil.putString(mContext, "flag_last_login_day", dateString.toString());
                PreferencesUtil.putInt(mContext, "user_total_login_count", totalLoginCount + 1);
            }

            hadSdkinit = true;
        }

        // 批量 SDKInit 每次回调成功
        if (hadinitSucceed) {
            // A call after a success reports finish with the same message as the first success,
            // without parsing config or touching the network again.
            callbackHelper.onFinish(new SdkinitFinishMessage("CmdSdkInitFinish"));
            return;
        }

        // 解析配置
        GameConfigManager.getInstance().parseSdkinitConfig(input.getConfiguration());
        // The content-version header comes from the configuration that parseSdkinitConfig has just
        // read, so the two calls must stay in this order.
        HeaderManager.getInstance().putHeader("cp_content_version", GameConfigManager.getInstance().getGameContentVersion());

        // 读取配置文件
        boolean isSDKConfigFileValidate = SDKConfigManager.isSDKConfigFileValidate(mContext);
        // An invalid SDK config file stops init with client error 10022 before ads, the styleable
        // scan or the network request start.
        if (!isSDKConfigFileValidate) {
            LogUtil.e("CmdSdkinit isSDKConfigFileValidate is false");
            BranelinSDKError error = BranelinSDKError.newBuilder(10022)
                    .setClientMessage("SdkConfigFileError")
                    .setErrorDomain("SDKErrorDomainSDKClient")
                    .build();
            callbackHelper.onError(error);
            return;
        }

        // game_id from the SDK config is passed to the ad setup as its team id; the
        // online-parameter success path reads the same key again for analytics.
        String teamId = SDKConfigManager.getStringConfig("game_id", mContext);
        // unity 广告回调注册
        if (MopubUnityPlugin.mActivity != null) {
            // Ad callbacks are registered for each engine plugin whose static activity is set;
            // both can be registered if both are present.
            BraneLinSDK.setUnityAdsCallBack();
        }

        // cocos 广告回调注册
        if (MopubCocosPlugin.mActivity != null) {
            BraneLinSDK.setCocosAdsCallBack();
        }
        // First ad setup, with team id, Puid and the game config map; the online-parameter success
        // path may call initAds again with only an adMediation entry.
        BraneLinSDK.initAds(mContext, teamId, Puid.getPuid(mContext), GameConfigManager.getInstance().getMap());

        // 异步初始化Style样式
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                // Lists every class in the app's dex file, loads those whose names end in
                // R$styleable and hands the list to AndroidXUtils. An IOException at open or close
                // drops the whole list.
                try {
                    DexFile dexFile = new DexFile(ApplicationContextHolder.get().getPackageCodePath());
                    List<Class> classList = new ArrayList<>();
                    try {
                    Enumeration<String> entryList = dexFile.entries();
                    while (entryList.hasMoreElements()) {
                        String className = entryList.nextElement();
                        // Only generated styleable classes are loaded; loading each one by
                        // reflection is the slow part of this runnable.
                        if (className.endsWith("R$styleable")) {
                            try {
                                //从APK中反射出指定的类,这边会很耗时
                                Class styleAbleClass = Class.forName(className);
                                classList.add(styleAbleClass);
                            } catch (ClassNotFoundException e) {
                                //ignore
                            }
                        }
                    }
                    } finally {
                        // The dex file is closed in finally, so it is released even if reading its
                        // entries throws.
                        dexFile.close();
                    }
                    //将反射得到的classList交给androidX工具类
                    AndroidXUtils.setStyleableClass(classList);
                } catch (IOException ex) {
                    //ignore
                }
            }
        }, new Runnable() {
            @Override
            public void run() {
                // 在线参数码请求
                initOnlineParam(mContext, new OnlineParamInitListener() {
                    @Override
                    public void onSucceed() {
                        // Only this callback sets the success flag, and only after the server
                        // response has been parsed and the update check has reported no update.
                        hadinitSucceed = true;
                        LauncherUtil.onLauncher(mContext);
                        CSerLoopManager.getInstance().starListen();
                        ServeStateManager.getInstance(mContext).startLoop();
                        LinkagePurchaseManager.getInstance().init(mContext);
                        // The loop managers and linkage purchase are started before finish is
                        // reported, so callers that react to finish see them already running.
                        callbackHelper.onFinish(new SdkinitFinishMessage("CmdSdkInitFinish"));
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        // Failures pass the error through unchanged and leave the success flag
                        // false, so the next call runs the full init again.
                        callbackHelper.onError(error);
                    }
                });
            }
        }, true);

        // HMS 配置
        final boolean isEnableHMSPush = SDKConfigManager.getBooleanngConfig("enable_hms", false, mContext);
        // Config switch enable_hms defaults to false. When it is on, AGConnect config is overlaid
        // with the agconnect-services.json asset.
        if (isEnableHMSPush) {
            AGConnectServicesConfig.fromContext(mContext).overlayWith(new LazyInputStream(mContext) {
                @Override
                public InputStream get(Context context) {
                    try {
                        return context.getAssets().open("agconnect-services.json");
                    } catch (IOException e) {
                        // A missing or unreadable asset yields a null stream instead of an
                        // exception.
                        return null;
                    }
                }
            });
        }

        // payment
        boolean disable_purchase = SDKConfigManager.getBooleanngConfig("disable_purchase", false, mContext);
        // Payment init runs unless disable_purchase is set in the SDK config; the default is
        // false, so it runs when the key is absent.
        if (!disable_purchase) {
            BranelinSDKPaymentManager.getInstance().SDKPaymentInit(mContext);
        }

        // Ocean analytics setup runs on every call that gets this far, not only the first, since
        // it sits outside the once-only block.
        initOceanSDk(mContext);
    }

    /**
     * 海洋分析
     */
    private void initOceanSDk(Context context) {
        // Runs only when the market supports it and ocean_app_id is non-empty; otherwise nothing
        // is configured.
        if (MarketManager.isSupportOcean()) {
            String appkey = SDKConfigManager.getStringConfig("ocean_app_id", context);
            if (TextUtils.isEmpty(appkey))
                return;
            AddLogConfig config = new AddLogConfig(context, appkey);
            // The channel comes from the core library's own SDKConfigManager, a different class
            // from the imported one that supplies the app id.
            config.setChannel(com.valderia.core.config.SDKConfigManager.getInstance().getFinalDistributor(context))
                    .setEnableMac(true)
                    .setEnableImei(true)
                    .setUserId(Puid.getPuid(context));
            OceanLog.getInstance().init(config);
        }
    }

    /**
     * Sends the device, SDK, package and publish info to the config endpoint, then applies the
     * returned online parameters. It tells the listener onSucceed or onFail, and every onFail path
     * first null-checks the listener.
     */
    private void initOnlineParam(final Context context, final OnlineParamInitListener onlineParamInitListener) {
        LogUtil.d("initOnlineParam");
        // An sdk_init event with the final distributor is logged before the request, so it is
        // recorded even if the parameters cannot be built.
        BranelinSDKEvents.logCustomEvent("sdk_init", new HashMap<String, String>() {
            {
                put("distributor", com.valderia.core.config.SDKConfigManager.getInstance().getFinalDistributor(context));
            }
        });
        LogUtil.d("initOnlineParam---getParam");
        JSONObject networkParam = getNetworkParam(context);
        // getNetworkParam returns null only for a null context, which is reported as client error
        // 10022 with no request sent.
        if (networkParam == null) {
            if (onlineParamInitListener != null) {
                LogUtil.e("CmdSdkinit initOnlineParam is null");
                onlineParamInitListener.onFail(BranelinSDKError.newBuilder(10022)
                        .setClientMessage("getNetworkParamError")
                        .setErrorDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        LogUtil.d("testLognetworkParam:" + networkParam);
        LogUtil.d("testLognetworkHeader:" + HeaderManager.getInstance().getHeadersMap().toString());
        // The request body is the signed parameter JSON as a string, and the headers are the
        // shared map. The final argument 3 goes to retryEnqueue together with the callback.
        SDKRetrofitHelper.getInstance().retryEnqueue(UrlManager.getConfigRetrofit().create(OnlineParamRequest.class)
                        .getOnlineParam(HeaderManager.getInstance().getHeadersMap(), networkParam.toString())
                , new SDKRetrofitHelper.RetryCallback<SDKServerRespone>() {
                    @Override
                    public void onResponse(Call<SDKServerRespone> call, Response<SDKServerRespone> response) {
                        // Three outcomes: HTTP success with a success state applies the
                        // parameters, HTTP success with any other state fails with 100008, and an
                        // HTTP error fails with 100009.
                        if (response.isSuccessful()) {
                            if (SDKRetrofitHelper.isSucceedState(response.body().getState())) {
                                BranelinSDKEvents.logCustomEvent("sdk_init_successful", null);
                                // Each JSON section starts as an empty object before its try, so a
                                // parse failure leaves it empty and every has() check below it
                                // returns false instead of throwing.
                                JSONObject onlineParamJson = new JSONObject();
                                try {
                                    onlineParamJson = new JSONObject(response.body().getData());
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                // The parsed parameters are stored on the core before any section
                                // is read, even when parsing failed and the object is empty.
                                BranelinSDKCore.getInstance().setOnlineParams(onlineParamJson);

                                // 解析登录在线参数
                                if (onlineParamJson.has("login_configs")) {
                                    JSONArray loginConfigArray = new JSONArray();
                                    try {
                                        loginConfigArray = onlineParamJson.getJSONArray("login_configs");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // Each login config is read on its own; a JSONException
                                    // anywhere inside one entry skips the rest of that entry and
                                    // the loop moves to the next.
                                    for (int i = 0; i < loginConfigArray.length(); i++) {
                                        JSONObject configObject = new JSONObject();
                                        try {
                                            configObject = loginConfigArray.getJSONObject(i);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        try {

                                            String accountType = configObject.getString("account_type");
                                            // For a TWITTER account type, the key of every auth
                                            // method named TWITTER_AUTH is passed to the Twitter
                                            // login manager; if several match, the last one is
                                            // kept.
                                            if ("TWITTER".equals(accountType)) {
                                                JSONArray authArray = configObject.getJSONArray("auth_methods");
                                                for (int j = 0; j < authArray.length(); j++) {
                                                    JSONObject options = authArray.getJSONObject(j);
                                                    if ("TWITTER_AUTH".equals(options.getString("name"))) {
                                                        String key = options.getJSONObject("params").getString("key");
                                                        LogUtil.d("configGet twitter key");
                                                        TwitterLoginManager.getInstance().setEncryptKey(key);
                                                    }
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                    }
                                }

                                // 解析在线参数
                                if (onlineParamJson.has("open_params")) {
                                    JSONObject openParamsJson = new JSONObject();
                                    try {
                                        openParamsJson = onlineParamJson.getJSONObject("open_params");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    if (openParamsJson.has("ad")) {
                                        JSONObject adJson = new JSONObject();
                                        try {
                                            adJson = openParamsJson.getJSONObject("ad");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }

                                        if (adJson.has("appid")) {
                                            adJson.optString("appid");
                                        }
                                        if (adJson.has("rewarded_placementId")) {
                                            adJson.optString("rewarded_placementId");
                                        }
                                        if (adJson.has("mediation_type")) {
                                            adJson.optString("mediation_type");
                                        }
                                        if (adJson.has("extra_appKey")) {
                                            adJson.optString("extra_appKey");
                                        }
                                    }

                                    // The social section sets the add-group URL and, when a
                                    // contact number is present, a chat URL; without a social
                                    // section only an error is logged.
                                    if (openParamsJson.has("social")) {
                                        JSONObject socialObject = new JSONObject();
                                        try {
                                            socialObject = openParamsJson.getJSONObject("social");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // optString gives an empty string when addChatGroupUrl is
                                        // absent, so the manager is always given a string here.
                                        SocialManager.getInstance().setAddChatGroupUrl(socialObject.optString("addChatGroupUrl"));
                                        if (socialObject.has("whatsapp")) {
                                            JSONObject whatsappObject = new JSONObject();
                                            try {
                                                whatsappObject = socialObject.getJSONObject("whatsapp");
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                            String personNumber = whatsappObject.optString("contact_person"); // 手机号
                                            String whatsApp_fill_info = whatsappObject.optString("pre_fill_info");  // 预置信息
                                            // A blank contact number leaves the chat URL unset
                                            // even when pre-fill text exists.
                                            if (!StringUtil.isBlank(personNumber)) {
                                                String whatsAppChatUrl = "https://api.whatsapp.com/send?phone=" + personNumber;
                                                // Only the pre-fill text is URI-encoded; for
                                                // example, contact "123" with text "hi there" gives
                                                // phone=123 followed by &text=hi%20there.
                                                whatsAppChatUrl = !StringUtil.isBlank(whatsApp_fill_info) ? (whatsAppChatUrl + "&text=" + Uri.encode(whatsApp_fill_info)) : whatsAppChatUrl;
                                                SocialManager.getInstance().setWhatsAppChatUrl(whatsAppChatUrl);
                                            }
                                        }
                                    } else {
                                        LogUtil.e("OpenParams no exit social:" + response.body().getData());
                                    }

                                    // 应用内唤起评价
                                    if (openParamsJson.has("askRating")) {
                                        JSONObject askRatingObject = new JSONObject();
                                        try {
                                            askRatingObject = openParamsJson.getJSONObject("askRating");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // isEnableRating arrives as a string and
                                        // Boolean.parseBoolean turns anything other than a
                                        // case-insensitive "true" into false.
                                        if (askRatingObject.has("isEnableRating")) {
                                            String isEnableRatingStr = askRatingObject.optString("isEnableRating");
                                            RatingManager.isEnableRating = Boolean.parseBoolean(isEnableRatingStr);
                                        }
                                        if (askRatingObject.has("shop_info")) {
                                            // optJSONArray gives null when shop_info is not an
                                            // array; that null is passed to parseShopInfo as is.
                                            JSONArray shopInfoArray = askRatingObject.optJSONArray("shop_info");
                                            try {
                                                RatingManager.parseShopInfo(shopInfoArray);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }

                                    // 客服相关开关
                                    if (openParamsJson.has("customer_system_enable")) {
                                        // Each of these switches is applied only when its key is
                                        // present, so an absent key leaves the manager's current
                                        // value untouched.
                                        boolean enable_customer_service = openParamsJson.optBoolean("customer_system_enable");
                                        CSerManager.setEnableCustomer(enable_customer_service);
                                    }
                                    if (openParamsJson.has("wechat_enable")) {
                                        boolean enableWechat = openParamsJson.optBoolean("wechat_enable");
                                        WeChatLoginManager.getInstance().setEnable(enableWechat);
                                    }
                                    if (openParamsJson.has("announcement_open")) {
                                        boolean isOpenServeState = openParamsJson.optBoolean("announcement_open");
                                        ServeStateManager.setOpenServeState(isOpenServeState);
                                    }
                                    if (openParamsJson.has("terms_service")) {
                                        String userPolicyUrl = openParamsJson.optString("terms_service");
                                        TermManager.getInstance().setUserPolicyURL(userPolicyUrl);
                                    }
                                    if (openParamsJson.has("privacy_policy")) {
                                        String privacyPolicyUrl = openParamsJson.optString("privacy_policy");
                                        TermManager.getInstance().setPrivacyPolicyURL(privacyPolicyUrl);
                                    }
                                    // 激活码开关
                                    if (openParamsJson.has("activate_code")) {
                                        // The activation code string is stored as is, and the
                                        // activation-code manager is later given the whole
                                        // response data as well.
                                        String activate_code = openParamsJson.optString("activate_code");
                                        BranelinSDKCore.getInstance().setmActivateCode(activate_code);
                                    }
                                    // taichi 键值列表
                                    if (openParamsJson.has("taichi")) {
                                        JSONArray taichiArray = openParamsJson.optJSONArray("taichi");
                                        List<Map<String, String>> taiChiList = new ArrayList<>();
                                        // The taichi list is set on the SDK only when the value is
                                        // a real array; each element becomes a one-entry map from
                                        // its key to its value.
                                        if (taichiArray != null) {
                                            for (int i = 0; i < taichiArray.length(); i++) {
                                                JSONObject temp = new JSONObject();
                                                try {
                                                    temp = taichiArray.getJSONObject(i);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                final String key = temp.optString("key");
                                                final String value = temp.optString("value");
                                                LogUtil.i("CmdSdkinit--taichi key--" + key + "--value--" + value);
                                                // An element that is not an object still adds a map,
                                                // built from the empty object, whose key and value
                                                // are both empty strings.
                                                HashMap<String, String> map = new HashMap<String, String>() {
                                                    {
                                                        put(key, value);
                                                    }
                                                };
                                                taiChiList.add(map);
                                            }
                                            BraneLinSDK.setTaiChiList(taiChiList);
                                        }
                                    }
                                    // 其他扩展参数
                                    if (openParamsJson.has("cp_params")) {
                                        // cp_params is stored as a JSON object; a non-object value
                                        // throws, is caught, and leaves the stored value
                                        // unchanged.
                                        try {
                                            BranelinSDKCore.getInstance().setCpParamsJson(openParamsJson.getJSONObject("cp_params"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // 启动上报 AB 域名
                                    if (openParamsJson.has("analysis_sub_host")) {
                                        // Switches the analytics host for a share of devices,
                                        // chosen by hashing the Puid into a bucket from 0 to 99.
                                        JSONObject hostObject = new JSONObject();
                                        try {
                                            hostObject = openParamsJson.getJSONObject("analysis_sub_host");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        String host = hostObject.optString("sub_host");
                                        String rateStr = hostObject.optString("host_rate");
                                        // Both sub_host and host_rate must be non-blank before any
                                        // device can be selected.
                                        if (!StringUtil.isBlank(host) && !StringUtil.isBlank(rateStr)) {
                                            // 按 host_rate 百分比命中玩家
                                            int rate = 0;
                                            try {
                                                // A host_rate that does not parse leaves rate at 0,
                                                // and since no bucket is below 0 no device switches.
                                                rate = Integer.parseInt(rateStr);
                                            } catch (Exception e) {
                                                LogUtil.e("parse host_rate error:" + e);
                                            }
                                            // The same Puid always falls in the same bucket, so a
                                            // device keeps its choice across launches while the
                                            // rate is unchanged.
                                            int hash = Math.abs(Puid.getPuid(context).hashCode()) % 100;
                                            LogUtil.i("host hash:" + hash);
                                            // For example, bucket 37 with host_rate "40" gives 37
                                            // < 40 and switches; with "30" it does not; "100"
                                            // switches every device.
                                            boolean isRun = hash < rate;
                                            if (isRun) {
                                                LogUtil.i("Hit the sub host:" + host);
                                                com.valderia.core.network.UrlManager.setAnalyzeHost(host);
                                            }
                                        }
                                    }

                                    // 证书参数
                                    if (openParamsJson.has("msa_cert")) {
                                        // The cert is set on MsaHelper_v2's static field, where
                                        // any later MSA lookup in the process sees it.
                                        MsaHelper_v2.cert = openParamsJson.optString("msa_cert");
                                    }

                                    try {
                                        // The whole open_params object is handed to HMHelper; a
                                        // JSONException from it is ignored without logging.
                                        HMHelper.getInstance().parseJsonInfo(context, openParamsJson);
                                    } catch (JSONException e) {

                                    }
                                }
                                // 初始化 region
                                if (onlineParamJson.has("region")) {
                                    // Region and timestamp are stored as strings when present; the
                                    // success log below prints whatever region the core holds.
                                    String region = onlineParamJson.optString("region");
                                    BranelinSDKCore.getInstance().setRegion(region);
                                }
                                // 初始化 timestamp
                                if (onlineParamJson.has("timestamp")) {
                                    String timestamp = onlineParamJson.optString("timestamp");
                                    BranelinSDKCore.getInstance().setTimestamp(timestamp);
                                }

                                if (onlineParamJson.has("sdk_params")) {
                                    JSONObject sdkParamsJson = new JSONObject();
                                    try {
                                        sdkParamsJson = onlineParamJson.getJSONObject("sdk_params");
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                    // The share config is handed on only when it is a JSON object;
                                    // anything else throws, is caught, and is skipped.
                                    if (sdkParamsJson.has("appSharedConfig")) {
                                        try {
                                            SocialManager.getInstance().parseAppSharedData(sdkParamsJson.getJSONObject("appSharedConfig"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    if (sdkParamsJson.has("adMediation")) {
                                        final JSONObject finalSdkParamsJson = sdkParamsJson;
                                        // Second initAds call, with null team id and user id and a
                                        // map holding only adMediation turned into a string.
                                        BraneLinSDK.initAds(context, null, null, new HashMap<String, String>() {
                                            {
                                                try {
                                                    String ad_state = String.valueOf(finalSdkParamsJson.get("adMediation"));
                                                    put("adMediation", ad_state);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });

                                    }

                                    try {
                                        // OnlineParams parses the whole sdk_params object,
                                        // whatever keys it holds, even when parsing it failed and
                                        // it is empty.
                                        OnlineParams.getInstance().parseJsonInfo(sdkParamsJson);
                                    } catch (JSONException e) {
                                        LogUtil.i("OnlineParams.getInstance().parseJsonInfo JSONException:" + e);
                                    }

                                    // SLS 上报
                                    if (sdkParamsJson.has("sls")) {
                                        try {
                                            // SLS reporting starts only when sdk_params has an sls
                                            // object.
                                            InternalInitUtil.initSLSSdk(context, sdkParamsJson.getJSONObject("sls"));
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    // ipv4 地址
                                    if (sdkParamsJson.has("ipv4Url")) {
                                        String ipv4Url = sdkParamsJson.optString("ipv4Url");
                                        // The IPv4 URL goes to the IPv4 info manager as is, even
                                        // if it is an empty string.
                                        SDKIPv4InfoManager.getInstance().setIPv4Url(ipv4Url);
                                    }

                                    // 详细日志
                                    if (sdkParamsJson.has("isDetailLog")) {
                                        String isError = sdkParamsJson.optString("isDetailLog");
                                        // A blank isDetailLog becomes "0". Only a value parsing to
                                        // 1 enables detail logging; other numbers disable it, and
                                        // text that does not parse throws, is caught and changes
                                        // nothing.
                                        isError = StringUtil.isBlank(isError) ? "0" : isError;
                                        try {
                                            ModuleAnalysis.enableLogDetailEvent(Integer.parseInt(isError) == 1);
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                LogUtil.i("sdk config fetch success---region:" + BranelinSDKCore.getInstance().getRegion());
                                // Attribution, the idfa header and analytics start only once the
                                // device fingerprint is complete; the steps after this call run
                                // without waiting for it.
                                FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener<FingerInfo>() {
                                    @Override
                                    public void onFinish(FingerInfo info) {
                                        LogUtil.d("FingerInfo---onFinish---idfa:" + info.getIdfa() + "---oaid:" + info.getOAId());
                                        InternalInitUtil.startInitAttribute(context);
                                        String gameId = SDKConfigManager.getStringConfig("game_id", context);
                                        HeaderManager.getInstance().putHeader("idfa", info.getIdfa());
                                        // Analytics takes the game_id from the SDK config and its
                                        // post and time URLs from the core UrlManager, so a sub
                                        // host chosen above is in place first.
                                        JMData.init(context, JMConfiguration
                                                .init(null, gameId)
                                                .setPostUrl(com.valderia.core.network.UrlManager.getAnalyzePostUrl())
                                                .setTimeUrl(com.valderia.core.network.UrlManager.getAnalyzeTimeUrl())
                                                .setPostMaskKey("YOUR_POST_MASK_KEY"));
                                    }
                                });
                                // 数据埋点 init
                                InternalInitUtil.initRetention(context);
                                // 激活码
                                ActiveCodeManager.getInstance().init(response.body().getData(), context);
                                // Apk更新检查
                                ApkUpdateManager.checkUpdate(context, response.body().getData(), new ApkUpdateManager.CheckCallback() {
                                    @Override
                                    public void onApkNeedToUpdate() {

                                    }

                                    @Override
                                    public void onApkUnUpdate() {
                                        // onSucceed is called only from here, when the update
                                        // check says no update is needed.
                                        if (onlineParamInitListener != null) {
                                            onlineParamInitListener.onSucceed();
                                        }
                                    }
                                });
                            } else {
                                // A server-side failure state is logged with the server's code and
                                // message, and then reported as error 100008 carrying the same
                                // code and message.
                                BranelinSDKEvents.logCustomEvent("sdk_init_failed", new HashMap<String, String>() {
                                    {
                                        put("code", String.valueOf(response.body().getState().getCode()));
                                        put("errorMsg", response.body().getState().getMsg());
                                    }
                                });
                                if (onlineParamInitListener != null) {
                                    // The server's own code and message go in the domain fields,
                                    // so callers can tell them apart from the SDK's code.
                                    onlineParamInitListener.onFail(BranelinSDKError.newBuilder(100008)
                                            .setClientMessage("onLineParamNetworkError")
                                            .setDomainCode(response.body().getState().getCode())
                                            .setDomainMessage(response.body().getState().getMsg())
                                            .setErrorDomain("SDKErrorDomainSDKServer")
                                            .build());
                                }
                            }
                        } else {
                            // An HTTP-level failure reports the HTTP status as the domain code;
                            // the message uses the body, usually null for errors, and the logged
                            // event uses the error body.
                            if (onlineParamInitListener != null) {
                                onlineParamInitListener.onFail(BranelinSDKError.newBuilder(100009)
                                        .setClientMessage("onLineParamNetworkError")
                                        .setDomainCode(response.code())
                                        .setDomainMessage(response.body() == null ? "" : response.body().toString())
                                        .setErrorDomain("SDKErrorDomainSDKServer")
                                        .build());
                            }
                            BranelinSDKEvents.logCustomEvent("sdk_init_failed", new HashMap<String, String>() {
                                {
                                    put("code", String.valueOf(response.code()));
                                    put("errorMsg", response.errorBody() == null ? "" : response.errorBody().toString());
                                }
                            });
                        }
                    }

                    @Override
                    public void onFailure(Call<SDKServerRespone> call, final Throwable t) {
                        // Transport failures, where no HTTP response was received, are reported as
                        // error 100010 with the Throwable attached.
                        t.printStackTrace();
                        if (onlineParamInitListener != null) {
                            onlineParamInitListener.onFail(BranelinSDKError.newBuilder(100010)
                                    .setClientMessage("onLineParamNetworkError")
                                    .setException(t)
                                    .setErrorDomain("SDKErrorDomainSDKServer")
                                    .build());
                        }
                        // The failure event carries a fixed code with the Throwable text as its
                        // message, not the error code sent to the listener.
                        BranelinSDKEvents.logCustomEvent("sdk_init_failed", new HashMap<String, String>() {
                            {
                                put("code", "10012");
                                put("errorMsg", t.toString());
                            }
                        });
                    }

                    @Override
                    public long onRetryDelay(int arg0) {
                        // Every retry waits a fixed 5000 ms, whatever attempt index the helper
                        // passes.
                        return 5000;
                    }

                    // Nothing is done here on a failed retry.
                    @Override
                    public void onRetryFailure(Call<SDKServerRespone> call, Throwable e, int arg1) {
                    }

                }, 3);
    }

    /**
     * Builds the request body as a JSON object with five sections and then passes it to SHA-256
     * signing.
     */
    private JSONObject getNetworkParam(Context context) {
        // A null context is the only case that returns null; the caller treats it as a failure and
        // sends nothing.
        if (context == null) {
            return null;
        }

        // Each section is added in its own try, so a JSONException in one leaves that key out
        // while the rest are still sent.
        JSONObject networkJsonParam = new JSONObject();

        try {
            JSONObject commonDeviceInfoParamJson = DeviceConfigManager.getInstance().getCommonDeviceInfoParamJson(context);
            networkJsonParam.put("device_info", commonDeviceInfoParamJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject sdkInfoParam = SDKConfigManager.getSdkInfoParamJson();
            networkJsonParam.put("sdk_info", sdkInfoParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            JSONObject packageInfoParam = GameConfigManager.getInstance().getPackageInfoJson(context);
            networkJsonParam.put("package_info", packageInfoParam);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            JSONObject pub_info = SDKConfigManager.getPublishInfoJson(context);
            networkJsonParam.put("pub_info", pub_info);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // The timestamp is in whole seconds; for example 12,345 ms gives 12.
            networkJsonParam.put("timestamp", System.currentTimeMillis() / 1000);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The return value of encryptSHA256 is ignored; what is sent is this same object, with any
        // change that call makes to it.
        WebUtil.encryptSHA256(networkJsonParam);
        return networkJsonParam;
    }

    /**
     * Result channel between initOnlineParam and its caller. Every failure path calls onFail;
     * onSucceed is called only after the update check reports no update.
     */
    interface OnlineParamInitListener {
        void onSucceed();

        void onFail(BranelinSDKError error);
    }
}
