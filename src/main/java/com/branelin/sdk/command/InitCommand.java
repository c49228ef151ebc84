/*
 * Runs the SDK start-up sequence. A once-per-process phase sets up push, JMData logging, the
 * device-id header and Bugly crash reporting. Each later call refreshes GameConfig, checks the
 * config file, starts ads and fetches online parameters from the config service. The fetch waits
 * for FingerInfo, posts a signed parameter object with retries, copies login, social, rating,
 * policy and region settings into other singletons, and then hands the raw data to
 * ApkUpdateManager. Two static flags stop the setup phase and the whole flow from repeating.
 */
package com.branelin.sdk.command;

import android.content.Context;
import android.net.Uri;

import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.base.log.JMData;
import com.base.log.config.JMConfiguration;
import com.base.network.HeaderManager;
import com.base.util.LauncherUtil;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.mopub.MopubCocosPlugin;
import com.mopub.MopubUnityPlugin;
import com.branelin.BraneLinSDK;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.twitter.TwitterLoginClient;
import com.branelin.sdk.apkupdate.ApkUpdateManager;
import com.branelin.sdk.base.InternalInitUtil;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.customer.CSerManager;
import com.branelin.sdk.customer.CustomerManager;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.info.DeviceInfo;
import com.branelin.sdk.info.GameConfig;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.GetApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.push.BranelinSDKPushManager;
import com.branelin.sdk.rating.RatingActivity;
import com.branelin.sdk.rating.RatingManager;
import com.branelin.sdk.serveState.ServeStateManager;
import com.branelin.sdk.social.SocialManager;
import com.branelin.sdk.task.BaseTask;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Because it extends CommandTemplate, execute runs only after AppInitCmd reports initialization;
 * input is the game's ExtrasInfo, and the result is a CodeInfo holding CmdSdkInitFinish.
 */
public class InitCommand extends CommandTemplate<ExtrasInfo, CodeInfo> {

    // one-time setup of push, logging and crash reporting
    private static boolean sdkCoreInitialized = false;
    /**
     * Set to true only in the online-params success path; once true, every later execute completes
     * at once. Nothing in this class sets it back to false.
     */
    static boolean initFinished = false;

    /**
     * Two guards split the work: the first block runs once when a Context exists, the second
     * returns early once the whole flow has succeeded. A null context fails with 10022 only while
     * the one-time block has not run; after that, calls go on with whatever getContext returns.
     */
    @Override
    protected void execute(ExtrasInfo extras, BaseTask<ExtrasInfo, CodeInfo>.TaskCompleter callback) {
        LogUtil.i("testLog CmdSdkInit start");
        LogUtil.e("Branelin SDK is debug mode:false");
        Context context = extras.getContext();

        // sdkCoreInitialized is set only at the end of this block, so if any step here throws, the
        // next call repeats the whole block.
        if (!sdkCoreInitialized) {
            if (context != null) {

                LogUtil.e("CmdSdkinit mContext is not null");
                BranelinSDKPushManager.getInstance().init(context);

                /* sdk init */
                JMData.init(context, JMConfiguration.init("branelin", SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, context))
                        .setPostUrl(ApiHostManager.clientLogUrl())
                        .setTimeUrl(ApiHostManager.timeUrl())
                        .setPostMaskKey("YOUR_POST_MASK_KEY"));
                LogUtil.e("sdk JMData init begin");

                // The device-id header is stored now because the config request later sends every
                // header held by HeaderManager.
                HeaderManager.getInstance().putHeader("device-id", Puid.getPuid(context));
                InternalInitUtil.init(context);

                //Bugly
                String buglyAppId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_BUGLY_APPID, context);
                // Crash reporting starts only with a non-blank Bugly app id; the device id is set
                // on CrashReport before initCrashReport, and a bugly_init event records the id
                // used.
                if (!StringUtil.isBlank(buglyAppId)) {
                    LogUtil.i("Launch Bugly appid:" + buglyAppId);
                    CrashReport.setDeviceId(context, Puid.getPuid(context));
                    CrashReport.initCrashReport(context, buglyAppId, true);
                    BranelinSDKEvents.logCustomEvent("bugly_init",new HashMap<String,String>(){{ put("appid",buglyAppId);}});
                } else {
                    LogUtil.e("Bugly appid is null");
                }

                sdkCoreInitialized = true;
            } else {
                // Returns without setting sdkCoreInitialized, so a later call that has a context
                // retries the one-time setup.
                callback.fail(BranelinSDKError.newBuilder(10022)
                        .reason("Context is null")
                        .domain("SDKErrorDomainSDKClient")
                        .build());
                return;
            }
        }

        /* 如果初始化完成，直接返回*/
        if (initFinished) {
            // A repeated call after success skips config refresh, validation, ads and the network
            // request, but gets the same CodeInfo as the first success.
            callback.complete(new CodeInfo("CmdSdkInitFinish"));
            return;
        }

        // Extras update GameConfig before validation, and the game version goes into the
        // cp_content_version header that the config request sends.
        GameConfig.getInstance().update(extras.getExtras());
        HeaderManager.getInstance().putHeader("cp_content_version", GameConfig.getInstance().getGameVersion());


        // 需要检查的参数，配置文件中是不是都填写完整了。
        if (!SdkInfo.isConfigComplete(context)) {
            LogUtil.e("CmdSdkinit isSDKConfigFileValidate is false");
            // Fails before ads or network work start; initFinished stays false, so the next call
            // repeats from GameConfig.update.
            callback.fail(BranelinSDKError.newBuilder(10022)
                    .reason("SdkConfigFileError")
                    .domain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }

        String gameId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, context);
        //init ads sdk
        if (MopubUnityPlugin.mActivity != null) {
            // Ad callbacks are wired for each engine plugin whose static activity is set; if both
            // activities are set, both are wired.
            BraneLinSDK.setUnityAdsCallBack();
        }
        if (MopubCocosPlugin.mActivity != null ) {
            BraneLinSDK.setCocosAdsCallBack();
        }

        assert gameId != null;
        // Ads start with the configured game id, the Puid device id and GameConfig's custom
        // params, which update has just refreshed.
        BraneLinSDK.initAds(context, gameId, Puid.getPuid(context),GameConfig.getInstance().getCustomParams());

        // On success the flag is set first, then the launcher, customer and serve-state loop
        // start, and the task completes. On failure the error reaches the completer unchanged and
        // initFinished stays false.
        initOnlineParams(context, new InitCallback() {
            @Override
            public void onSuccess() {
                // Setting the flag before the follow-up managers start means any execute call made
                // during those steps takes the early return.
                initFinished = true;
                LauncherUtil.onLauncher(context);
                CustomerManager.getInstance().init();
                ServeStateManager.getInstance(context).startLoop();
                callback.complete(new CodeInfo("CmdSdkInitFinish"));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                callback.fail(error);
            }
        });
        //init  purchase sdk
        if (!SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_DISABLE_PURCHASE, false, context)) {
            // Runs after initOnlineParams returns, whatever the fetch's outcome, on every call
            // that gets this far; it is skipped only when KEY_DISABLE_PURCHASE is true, default
            // false.
            BranelinSDKPaymentManager.getInstance().SDKPaymentInit(context);
        }

    }

    /**
     * Logs the start events, then builds and sends the request only inside FingerInfo's onFinish.
     * That way the idfa header is set before HeaderManager's headers are read. Failure paths call
     * initCallback.onFail; success depends on the update check below.
     */
    private void initOnlineParams(Context context, final InitCallback initCallback) {
        LogUtil.d("initOnlineParam");
        BranelinSDKEvents.logSDKInfo("BranelinSdkInitStart",
                new BranelinSDKModuleInfo("sdk","sdkinit"));
        BranelinSDKEvents.logCustomEvent("sdk_init_start",null);

        FingerInfo.getFinger(context).complete(context, new FingerInfo.CompleteListener() {
            @Override
            public void onFinish(FingerInfo fingerInfo) {
                LogUtil.d("FingerInfo---onFinish:" + fingerInfo.getIdfa());
                // The idfa header must be set before getHeadersMap is read for the request below.
                HeaderManager.getInstance().putHeader("idfa", fingerInfo.getIdfa());
                LogUtil.d("initOnlineParam---getParam");
                // buildInitParams returns null only for a null context, which fails here with
                // 10022 getNetworkParamError.
                JSONObject networkParam = buildInitParams(context);
                if (networkParam == null) {
                    if (initCallback != null) {

                        LogUtil.e("CmdSdkinit initOnlineParam is null");
                        initCallback.onFail(BranelinSDKError.newBuilder(10022)
                                .reason("getNetworkParamError")
                                .domain("SDKErrorDomainSDKClient")
                                .build());
                    }
                    return;
                }
                LogUtil.d("testLognetworkParam:" + networkParam.toString());
                LogUtil.d("testLognetworkHeader:" + HeaderManager.getInstance().getHeadersMap().toString());

                // The body is the parameter JSON as a string. It is passed with a retry count of
                // 3, and nextDelay asks for 5000 ms between attempts.
                RequestParams.getInstance().executeWithRetry(
                        ApiHostManager.configService()
                                .create(GetApi.class)
                                .request(HeaderManager.getInstance().getHeadersMap(),
                                        networkParam.toString()),
                        new RequestParams.RetryCallback<ApiResult>() {
                            @Override
                            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                                // There are two failure levels. A non-successful HTTP response
                                // reports 10013 with the HTTP code. A successful one whose status
                                // RequestParams.isSuccess rejects reports 10014 with the server's
                                // own code and message.
                                if (response.isSuccessful()) {
                                    if (RequestParams.isSuccess(response.body().getStatus())) {
                                        // Success events are logged as soon as the status passes,
                                        // before parsing, so they are recorded even if the data
                                        // cannot be parsed.
                                        BranelinSDKEvents.logSDKInfo("BranelinSdkInitSucceed",
                                                new BranelinSDKModuleInfo("sdk","sdkinit"));

                                        BranelinSDKEvents.logCustomEvent("sdk_init_successful",null);

                                        JSONObject jsonObject;
                                        // All parsing shares one try. A JSONException at any step
                                        // skips every field after it and is only printed; the
                                        // update check below still runs.
                                        try {
                                            jsonObject = new JSONObject(response.body().getData());
                                            //twitter login
                                            if (jsonObject.has("login_configs")) {
                                                JSONArray loginConfigs = jsonObject.getJSONArray("login_configs");
                                                for (int vl = 0; vl < loginConfigs.length(); vl++) {
                                                    JSONObject login_config = loginConfigs.getJSONObject(vl);
                                                    String at = login_config.getString("account_type");
                                                    if ("TWITTER".equals(at)) {
                                                        JSONArray arrayAuthMethods = login_config.getJSONArray("auth_methods");
                                                        for (int auti = 0; auti < arrayAuthMethods.length(); auti++) {
                                                            JSONObject objAuthMethods = arrayAuthMethods.getJSONObject(auti);
                                                            String n = objAuthMethods.getString("name");
                                                            if ("TWITTER_AUTH".equals(n)) {
                                                                JSONObject params = objAuthMethods.getJSONObject("params");
                                                                String getKey = params.getString("key");
                                                                LogUtil.d("configGet twitter key:" + getKey);
                                                                TwitterLoginClient.getInstance().setEncryptedKey(getKey);
                                                            }
                                                        }

                                                    }
                                                }
                                            }

                                            //open params
                                            if (jsonObject.has("open_params")) {
                                                // Each open_params setting is applied only when its
                                                // key is present; an absent key leaves the receiving
                                                // setting untouched.
                                                JSONObject openParams = jsonObject.getJSONObject("open_params");

                                                //social url
                                                if (openParams.has("social")) {
                                                    JSONObject socialUrl = openParams.getJSONObject("social");
                                                    // optString yields an empty string when
                                                    // addChatGroupUrl is missing, and that empty value
                                                    // is still set.
                                                    SocialManager.getInstance().setAddChatGroupUrl(socialUrl.optString("addChatGroupUrl"));

                                                    //whatsapp params
                                                    if (socialUrl.has("whatsapp")) {
                                                        JSONObject whatsApp = socialUrl.getJSONObject("whatsapp");
                                                        String contact_person = whatsApp.optString("contact_person");
                                                        String pre_fill_info = whatsApp.optString("pre_fill_info");
                                                        //make url
                                                        String urlAddress = "";
                                                        if(!StringUtil.isBlank(contact_person)){
                                                            urlAddress = "https://api.whatsapp.com/send?phone="+contact_person;
                                                            if(!StringUtil.isBlank(pre_fill_info)){
                                                                urlAddress += "&text="+Uri.encode(pre_fill_info);
                                                            }
                                                            SocialManager.getInstance().setWhatsAppChatUrl(urlAddress);
                                                        }
                                                    }

                                                } else {
                                                    // A missing social object is only logged with the
                                                    // raw data; the remaining open_params keys are still
                                                    // read.
                                                    LogUtil.e("OpenParams no exit social:" + response.body().getData());
                                                }


                                                //ratings
                                                if (openParams.has("askRating")) {
                                                    JSONObject isEnableRating = openParams.getJSONObject("askRating");
                                                    if(isEnableRating.has("isEnableRating")){
                                                        // The same flag goes to RatingActivity and
                                                        // RatingManager; parseBoolean is true only for the
                                                        // text "true" in any case, so any other value gives
                                                        // false.
                                                        RatingActivity.enableRating = Boolean.parseBoolean(isEnableRating.optString("isEnableRating"));
                                                        RatingManager.ratingEnabled = Boolean.parseBoolean(isEnableRating.optString("isEnableRating"));
                                                    }
                                                    if(isEnableRating.has("rating_pgk")){
                                                        RatingActivity.ratingPackage = isEnableRating.optString("rating_pgk");
                                                        // rating_pgk is stored both as RatingActivity's
                                                        // package and as RatingManager's app id.
                                                        RatingManager.ratingAppId = isEnableRating.optString("rating_pgk");
                                                    }
                                                    if(isEnableRating.has("shop")){
                                                        RatingManager.ratingStore = isEnableRating.optString("shop");
                                                    }

                                                }

                                                //customer
                                                if(openParams.has("customer_system_enable")){
                                                    // getBoolean accepts a JSON boolean or the text
                                                    // true/false; anything else throws and stops parsing
                                                    // of the later keys.
                                                    CSerManager.setCustomerSystemEnabled(openParams.getBoolean("customer_system_enable"));
                                                }
                                                //terms_service
                                                if(openParams.has("terms_service")){
                                                    TermManager.getInstance().setUserPolicyURL(openParams.getString("terms_service"));
                                                }
                                                //privacy_policy
                                                if(openParams.has("privacy_policy")){
                                                    TermManager.getInstance().setPrivacyPolicyURL(openParams.getString("privacy_policy"));
                                                }
                                                //activate_code
                                                if(openParams.has("activate_code")){
                                                    BranelinSDKCore.getInstance().setmActivateCode(openParams.getString("activate_code"));
                                                }

                                            }

                                            //region
                                            if(jsonObject.has("region")){
                                                // region and timestamp are read from the top level
                                                // of the data, not from open_params, so they apply
                                                // even when open_params is absent.
                                                BranelinSDKCore.getInstance().setRegion(jsonObject.getString("region"));
                                            }
                                            //currentSDKTimestamp
                                            if(jsonObject.has("timestamp")){
                                                // The timestamp is stored as a string, whatever JSON
                                                // type the server sent.
                                                BranelinSDKCore.getInstance().setTimestamp(jsonObject.getString("timestamp"));
                                            }


                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }


                                        LogUtil.i("sdk config fetch success---region:" + BranelinSDKCore.getInstance().getRegion());

                                        // Gets the raw data string. Only onSkip completes
                                        // init. On onShow neither callback runs and initFinished
                                        // stays false.
                                        ApkUpdateManager.newInstance().checkUpdate(context, response.body().getData(), new ApkUpdateManager.UpdateListener() {
                                            @Override
                                            public void onSkip() {
                                                if (initCallback != null) {
                                                    initCallback.onSuccess();
                                                }

                                            }

                                            @Override
                                            public void onShow() {
                                            }

                                        });

                                    } else {
                                        // Status-rejected path: a 10014 error is logged first,
                                        // then an sdk_init_failed event with the server code and
                                        // message, then onFail carrying those same server values.
                                        HashMap params = new HashMap<>();
                                        params.put("error", "BranelinSdkInitFail");
                                        BranelinSDKEvents.logSDKError("BranelinSdkInitFail",
                                                params,
                                                BranelinSDKError.newBuilder(10014)
                                                        .reason("onLineParamNetworkError")
                                                        .cause(new Exception("response not success state"))
                                                        .domain("SDKErrorDomainSDKServer")
                                                        .build(),
                                                new BranelinSDKModuleInfo("sdk","sdkinit"));

                                        BranelinSDKEvents.logCustomEvent("sdk_init_failed",new HashMap<String, String>
                                                ()
                                        {
                                            {
                                                put("code", String.valueOf(response.body().getStatus().getCode()));
                                                put("errorMsg", response.body().getStatus().getMessage());
                                            }
                                        });

                                        if (initCallback != null) {
                                            initCallback.onFail(BranelinSDKError.newBuilder(10014)
                                                    .reason("onLineParamNetworkError")
                                                    .serverCode(response.body().getStatus().getCode())
                                                    .serverMessage(response.body().getStatus().getMessage())
                                                    .domain("SDKErrorDomainSDKServer")
                                                    .build());
                                        }
                                    }
                                } else {
                                    // HTTP failure path: the error uses the HTTP status code, and
                                    // the body text is used only when a body exists.
                                    HashMap params = new HashMap<>();
                                    params.put("error", "BranelinSdkInitFail");
                                    BranelinSDKEvents.logSDKError("BranelinSdkInitFail",
                                                    params,
                                                    BranelinSDKError.newBuilder(10014)
                                                            .reason("onLineParamNetworkError")
                                                            .cause(new Exception("response not success"))
                                                            .domain("SDKErrorDomainSDKServer")
                                                            .build(),
                                            new BranelinSDKModuleInfo("sdk","sdkinit"));

                                    if (initCallback != null) {
                                        initCallback.onFail(BranelinSDKError.newBuilder(10013)
                                                .reason("onLineParamNetworkError")
                                                .serverCode(response.code())
                                                .serverMessage(response.body() == null ? "" : response.body().toString())
                                                .domain("SDKErrorDomainSDKServer")
                                                .build());
                                    }
                                    // On this path the custom event comes after onFail, and code
                                    // falls back to an empty string when there is no body.
                                    BranelinSDKEvents.logCustomEvent("sdk_init_failed",new HashMap<String, String>()
                                    {
                                        {
                                            put("code", response.body() == null ? "" : String.valueOf(response.body().getStatus().getCode()));
                                            put("errorMsg", response.errorBody() == null ? "" : response.errorBody().toString());
                                        }
                                    });
                                }
                            }

                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                // Request failure: the throwable becomes the cause of error 10012
                                // for both the logged error and onFail, and the event records
                                // 10012 with t.toString().
                                t.printStackTrace();
                                HashMap params = new HashMap<>();
                                params.put("error", "BranelinSdkInitFail");

                                BranelinSDKEvents.logSDKError("BranelinSdkInitFail",
                                                params,
                                                BranelinSDKError.newBuilder(10012)
                                                        .reason("onLineParamNetworkError")
                                                        .cause(t)
                                                        .domain("SDKErrorDomainSDKServer")
                                                        .build(),
                                        new BranelinSDKModuleInfo("sdk","sdkinit"));

                                if (initCallback != null) {
                                    initCallback.onFail(BranelinSDKError.newBuilder(10012)
                                            .reason("onLineParamNetworkError")
                                            .cause(t)
                                            .domain("SDKErrorDomainSDKServer")
                                            .build());
                                }

                                BranelinSDKEvents.logCustomEvent("sdk_init_failed",new HashMap<String, String>()
                                {
                                    {
                                        put("code", "10012");
                                        put("errorMsg", t.toString());
                                    }
                                });
                            }

                            // Failed attempts in between are neither logged nor reported here.
                            @Override
                            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attempt) {

                            }

                            @Override
                            public long nextDelay(int attempt) {
                                // Returns the same 5000 ms whatever the attempt number.
                                return 5 * 1000;
                            }
                        },
                        3);
            }
        });
    }

    /**
     * Each section is put in its own try, so a JSONException leaves out only that key and the rest
     * still goes in. The timestamp is in Unix seconds: 12345678 ms becomes 12345. Returns null
     * only for a null context.
     */
    private JSONObject buildInitParams(Context context) {
        if (context == null) {
            return null;
        }
        JSONObject object = new JSONObject();

        try {
            object.put("device_info", DeviceInfo.getInstance().toJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("sdk_info", SdkInfo.toJsonArray());
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("package_info", GameConfig.getInstance().toJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("pub_info", SdkInfo.toJson(context));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // encryptSHA256 runs last, so it sees every field, timestamp included; its return value is
        // not used, and this same object is returned.
        WebUtil.encryptSHA256(object);
        return object;
    }

    @Override
    protected boolean handleError(ExtrasInfo extras, BranelinSDKError error) {
        // Returning false lets CommandTemplate fail the task with the 10009 not-initialized error.
        return false;
    }

    @Override
    public String getTaskName() {
        return "CmdSdkInit";
    }

    /**
     * Links initOnlineParams back to execute, where onSuccess completes the task and onFail fails
     * it.
     */
    interface InitCallback {
        void onSuccess();

        void onFail(BranelinSDKError error);
    }
}
