/*
 * Runs a one-shot install-attribution flow and also forwards app lifecycle, register and purchase
 * events to JMData. start(Context, callback) may first ask once for the phone-state permission,
 * then start() collects device fields into a JSON payload and request params and picks one of two
 * init calls by whether an earlier attribution result is stored in preferences. A successful init
 * returns a secret, which is turned into an MD5 key; requestAttribute encrypts the payload with
 * it, sends it, decrypts the reply and stores it under responseDataKey. Failed calls re-run
 * themselves on a background thread with growing delays, so the callback saved by start can be
 * called more than once.
 */
package com.branelin.attribute;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.branelin.sdk.info.SdkInfo;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.base.log.JMData;
import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBack;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.valderia.core.network.routers.AttributeInitActiveRequest;
import com.valderia.core.network.routers.AttributeInitRequest;
import com.valderia.core.network.routers.AttributeRequest;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.valderia.core.utils.device.DeviceInfoUtil;
import com.base.device.FingerInfo;
import com.base.id.Puid;
import com.branelin.util.CryptoUtil;
import com.base.util.io.PreferencesUtil;
import com.base.util.StringUtil;

import java.lang.ref.WeakReference;
import java.security.MessageDigest;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import branelin.androidx.core.content.ContextCompat;

public class SEAttributeSDK {
    /**
     * AES key shared by requestAttribute for both encrypting the payload and decrypting the reply;
     * each init response resets it to null and then sets it to the MD5 hex of the digit-mapped
     * server secret.
     */
    private String secret;
    /**
     * Callback of the latest start call; every response handler, including the retried ones,
     * reports through this field, so a later start replaces the receiver of pending retries.
     */
    private BranelinSDKCallback<String> callback;
    /**
     * Preference key of the last decrypted attribution result; whether it holds a value decides
     * between requestInitActive and requestInit.
     */
    private final String responseDataKey = "response_data";
    /**
     * Plain payload built in start(); requestAttribute adds "lazy" and sends only its
     * AES-encrypted form.
     */
    private JSONObject attributeJson;
    /**
     * Request parameters os, pn and puid, passed as they are with the init, initActive and
     * attribute calls.
     */
    private Map<String, String> params;
    /**
     * Weak reference so this singleton does not keep an Activity alive; get() can therefore return
     * null once the context is gone.
     */
    private WeakReference<Context> contextRef;
    /**
     * Backoff step shared by retryInit and retryInitActive; it only grows and is clamped to 5
     * before each delay.
     */
    private int initRetryCount;
    /**
     * Backoff step for retryAttribute alone, same clamping as the init counter.
     */
    private int attributeRetryCount;
    /**
     * Set only by start(Context, callback); start() reads it without a check, so that overload
     * must run first.
     */
    private FingerInfo fingerInfo;
    /**
     * Final distributor read in start(); sent as "adTag" in the payload and added to the success
     * event.
     */
    private String distributor;
    private String imei;
    /**
     * Only gates the permission prompt in start(Context, callback); the imei field is sent
     * whenever FingerInfo returns one, whatever this flag is.
     */
    private boolean enableImei;
    private final String attributeTag = "attribute";
    /**
     * Written into the payload as "lazy" on every attribute request, so a setLazy call before that
     * request still takes effect.
     */
    private int lazy = 1;
    /**
     * Stays true until the first permission prompt finishes, after which the prompt is never shown
     * again on this install.
     */
    private final String permissionFirstKey = "att_permission_first";
    private boolean enableMac = true;
    private String oaid;
    /**
     * Taken from onActivityCreated; register and purchase send null here if that call has not
     * happened.
     */
    private String username;
    /**
     * Set in onActivityCreated; while false, purchase() only logs.
     */
    private boolean needCallPurchase;


    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built object.
     */
    private static volatile SEAttributeSDK instance = null;

    private SEAttributeSDK() {
    }

    /**
     * The outer null check skips the lock once the object exists; the inner one stops two threads
     * that both saw null from each creating an instance.
     */
    public static SEAttributeSDK getInstance() {
        if (instance == null) {
            synchronized (SEAttributeSDK.class) {
                if (instance == null) {
                    instance = new SEAttributeSDK();
                }
            }
        }
        return instance;
    }

    /**
     * 获取归因数据
     *
     * @param context 上下文
     */
    public String getResponseStr(Context context) {
        // Returns the result stored by the last successful attribute reply, also the value that
        // initActive failures pass to callback.success.
        return PreferencesUtil.getString(context, responseDataKey);
    }

    public void setEnableImei(boolean enableImei) {
        this.enableImei = enableImei;
    }

    public void setLazy(int lazy) {
        this.lazy = lazy;
    }

    /**
     * Same as setEnableImei, kept as a second entry point.
     */
    public void setImei(boolean enableImei) {
        setEnableImei(enableImei);
    }

    /**
     * With false the attribute request carries an empty "mac"; the default is true.
     */
    public void setMac(boolean enableMac) {
        this.enableMac = enableMac;
    }

    /**
     * An OAID from outside (e.g. the MSA SDK); when non-blank it is sent instead of FingerInfo's.
     */
    public void setOaid(String oaid) {
        this.oaid = oaid;
    }

    /**
     * 游戏启动时调用
     * Keeps the context for the calls below and reports "attributeActivityCreated".
     * needCallCheckWait is not used by this SDK.
     */
    public void onActivityCreated(Context context, String appId, String appKey, String channel, String appVersion, String username, boolean needCallPurchase, boolean needCallCheckWait) {
        // start later overwrites this reference with its own context.
        contextRef = new WeakReference<>(context);
        this.username = username;
        this.needCallPurchase = needCallPurchase;
        Map<String, Object> map = new HashMap<>();
        map.put("appId", appId);
        map.put("channel", channel);
        map.put("appVersion", appVersion);
        map.put("username", username);
        JMData.onEvent("attributeActivityCreated", map);
    }

    public void onActivityResumed(Activity activity) {
        LogUtil.i(attributeTag, "onActivityResumed");
        // Pause and resume are forwarded to JMData with no state kept here.
        JMData.onResume();
    }

    public void onActivityPaused(Activity activity) {
        LogUtil.i(attributeTag, "onActivityPaused");
        JMData.onPause();
    }

    /**
     * 注册
     */
    public void register() {
        // Uses the username saved by onActivityCreated.
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        JMData.onEvent("attributeRegister", map);
    }

    /**
     * 付费; reported only when onActivityCreated asked for it (needCallPurchase)
     */
    public void purchase() {
        if (!needCallPurchase) {
            LogUtil.i(attributeTag, "purchase not reported: needCallPurchase is false");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("username", username);
        JMData.onEvent("attributePurchase", map);
    }

    /**
     * 启动归因, with the result for the plugin: the decrypted data, or the error.
     */
    public void start(Context context, final RequestCallBack requestCallBack) {
        // A null requestCallBack becomes a null callback, so the overload below logs an error and
        // does nothing.
        start(context, requestCallBack == null ? null : new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                requestCallBack.attributeDataSuccess(result);
            }

            @Override
            public void failure(BranelinSDKError error) {
                requestCallBack.attributeDataFailure(new BranelinAttributeError(error));
            }
        });
    }

    /**
     * 启动归因
     *
     * @param context  上下文
     * @param callback 回调
     */
    public void start(Context context, BranelinSDKCallback<String> callback) {
        // Both are required: the context feeds every preference and device lookup and the callback
        // receives all outcomes.
        if (context == null || callback == null) {
            LogUtil.e(attributeTag, "start context is null or callback is null");
            return;
        }
        contextRef = new WeakReference<>(context);
        this.callback = callback;
        // These two fields must be set before start(), which reads fingerInfo and contextRef
        // directly.
        fingerInfo = FingerInfo.getFinger(context);
        imei = fingerInfo.getImei(context);

        // Defaults to true so the prompt can appear on the first run.
        boolean att_permission_first = PreferencesUtil.getBoolean(context, permissionFirstKey, true);
        boolean isOpenPermission = ContextCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED;
        // The prompt is shown only when all five hold: enableImei on, never asked before, no IMEI
        // yet, Android below Q (API 29) and READ_PHONE_STATE not granted; otherwise the flow goes
        // straight to start().
        if (enableImei && att_permission_first && StringUtil.isBlank(imei) && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !isOpenPermission) {
            // 权限，只询问一次，到了归因权限弹框的时候，就直接申请，后续就可以获取IMEI
            // 手机信息
            // askType 64: the phone-state purpose text
            PermissionFactory.create(context, 64, new String[]{Manifest.permission.READ_PHONE_STATE}).askPermission(context, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    LogUtil.i(attributeTag, "onFinishPermissionAsk");
                    // Cleared whether the user granted or denied, so the dialog appears at most
                    // once per install.
                    PreferencesUtil.putBoolean(context, permissionFirstKey, false);
                    // Attribution runs after the dialog closes, so a granted permission can
                    // already yield an IMEI in start().
                    start();
                }
            });
        } else {
            start();
        }

    }

    /**
     * 请求initActive逻辑
     */
    private void requestInitActive() {
        // Used when an earlier result is stored; every failure here still reports success with
        // that stored result, so the caller always gets data back.
        LogUtil.i(attributeTag, "initActive request");
        RequestParams
                .getInstance()
                .executeWithRetry(
                        ApiHostManager.rootService()
                                .create(AttributeInitActiveRequest.class)
                                .init(params), new RequestParams.RetryCallback<ApiResult>() {
                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                LogUtil.e(attributeTag, "init response onFailure:" + t);
                                JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                    put("code", 10010);
                                    put("errorMsg", t.toString());
                                }});
                                // Hands back the cached result first and then schedules a retry,
                                // so this callback may fire again when the retry completes.
                                if (callback != null) {
                                    callback.success(PreferencesUtil.getString(contextRef.get(), responseDataKey));
                                }
                                retryInitActive();
                            }

                            @Override
                            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                                if (response.isSuccessful()) {
                                    if (RequestParams.isSuccess(response.body().getStatus())) {
                                        LogUtil.i(attributeTag, "initActive repose is 0");
                                        // Cleared so that a reply without a usable secret cannot
                                        // reuse the key from an earlier run.
                                        secret = null;
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body().getData());
                                            // If the data has no string "secret", the exception is
                                            // swallowed and secret stays null.
                                            secret = jsonObject.getString("secret");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // Key derivation: digits become letters, then MD5 hex; for
                                        // "a1" the mapping gives "97b", whose MD5 is the
                                        // 32-character upper-case key.
                                        if (!StringUtil.isBlank(secret)) {
                                            secret = encodeDigitsToLetters(secret);
                                            secret = md5Hex(secret);
                                            //请求attribute归因
                                            requestAttribute();
                                        } else {
                                            // No secret means no attribute request; the caller
                                            // just gets the stored result.
                                            if (callback != null) {
                                                callback.success(PreferencesUtil.getString(contextRef.get(), responseDataKey));
                                            }
                                        }
                                    } else {
                                        LogUtil.i(attributeTag, "initActive repose is not 0");
                                        // Any exception while reading the status is ignored so the
                                        // callback below still runs.
                                        try {
                                            final int code = response.body().getStatus().getCode();
                                            final String msg = response.body().getStatus().getMessage();
                                            JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                                put("code", code);
                                                put("errorMsg", msg);
                                            }});
                                        } catch (Exception e) {

                                        }
                                        if (callback != null) {
                                            callback.success(PreferencesUtil.getString(contextRef.get(), responseDataKey));
                                        }
                                    }
                                } else {
                                    // Unlike a non-success status, a call with isSuccessful false
                                    // is retried after the callback.
                                    LogUtil.e(attributeTag, "initActive responseCode is not 200:" + response.body());
                                    final int code = response.code();
                                    final String errorMsg = response.body() == null ? "" : response.body().toString();
                                    JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                        put("code", code);
                                        put("errorMsg", errorMsg);
                                    }});
                                    if (callback != null) {
                                        callback.success(PreferencesUtil.getString(contextRef.get(), responseDataKey));
                                    }
                                    retryInitActive();
                                }
                            }


                            @Override
                            public long nextDelay(int retryCount) {
                                return 2000;
                            }

                            @Override
                            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int retryCount) {

                            }
                        }, 0);//不重试
    }

    /**
     * 重试initActive逻辑
     */
    private void retryInitActive() {
        // Clamp to 5 keeps the delay at most 2^5 = 32 seconds.
        if (initRetryCount >= 5) {//设置上限
            initRetryCount = 5;
        }
        // Delays run 1, 2, 4, 8, 16, then 32 seconds for every later try.
        final long attemptSecond = (long) Math.pow(2, initRetryCount);//获取延迟时间
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(attemptSecond * 1000);//延迟指定时间后发起重试
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // The counter is raised after the new request is sent, so its handlers, if they
                // retry, already see the next step.
                requestInitActive();
                initRetryCount++;
            }
        });

    }

    /**
     * 重试init逻辑
     */
    private void retryInit() {
        // Same backoff as retryInitActive and it shares initRetryCount, so failures on either init
        // path lengthen the other's delay.
        if (initRetryCount >= 5) {//设置上限
            initRetryCount = 5;
        }
        final long attemptSecond = (long) Math.pow(2, initRetryCount);//获取延迟时间
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(attemptSecond * 1000);//延迟指定时间后发起重试
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestInit();
                initRetryCount++;
            }
        });


    }

    /**
     * 重试attribute逻辑
     */
    private void retryAttribute() {
        // Own counter, so attribute failures do not change the init delays.
        if (attributeRetryCount >= 5) {//设置上限
            attributeRetryCount = 5;
        }
        final long attemptSecond = (long) Math.pow(2, attributeRetryCount);//获取延迟时间
        ThreadUtil.runInBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(attemptSecond * 1000);//延迟指定时间后发起重试
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                requestAttribute();
                attributeRetryCount++;
            }
        });

    }


    /**
     * 请求attribute接口逻辑
     */
    private void requestAttribute() {
        // If encryption throws, this object stays empty and the body is sent as "{}".
        final JSONObject encryptedAttributeJson = new JSONObject();
        try {
            // put overwrites the key, so retries do not pile up "lazy" entries.
            attributeJson.put("lazy", lazy);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        LogUtil.i(attributeTag, "attributeJson:" + attributeJson);
        try {
            // Uses the secret set by the init handler; retries reuse the same key until another
            // init response replaces it.
            String attributeEncrypt = CryptoUtil.encryptAES(attributeJson.toString(), secret);//加密
            encryptedAttributeJson.put("encrypt_data", StringUtil.isBlank(attributeEncrypt) ? "" : attributeEncrypt);

        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.i(attributeTag, "attribute request");
        // Transport and non-successful HTTP failures call callback.failure and retry; a
        // non-success status reports failure without a retry.
        RequestParams
                .getInstance()
                .executeWithRetry(
                        ApiHostManager.rootService()
                                .create(AttributeRequest.class)
                                .attribute(params, encryptedAttributeJson.toString()), new RequestParams.RetryCallback<ApiResult>() {
                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                LogUtil.e(attributeTag, "attribute response onFailure:" + t);
                                JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                    put("code", 10010);
                                    put("errorMsg", t.toString());
                                }});
                                if (callback != null) {
                                    callback.failure(BranelinSDKError.newBuilder(100010).setClientMessage("AttInitResponseFail").setErrorDomain("SDKErrorDomainSDKServer").setException(t).build());
                                }
                                retryAttribute();
                            }

                            @Override
                            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                                if (response.isSuccessful()) {
                                    if (RequestParams.isSuccess(response.body().getStatus())) {
                                        LogUtil.i(attributeTag, "attribute repose is 0");
                                        // Quote marks are stripped from the data before decrypting
                                        // with the same key that encrypted the request.
                                        String decryptAttributeStr = CryptoUtil.decryptAES(response.body().getData().replace("\"", ""), secret);//解密
                                        // Stored for getResponseStr and to make the next start
                                        // take the initActive path with noChange 1.
                                        PreferencesUtil.putString(contextRef.get(), responseDataKey, decryptAttributeStr);
                                        Map<String, Object> successMap = StringUtil.jsonToMap(decryptAttributeStr);
                                        // The event carries the decrypted fields plus the
                                        // distributor read in start().
                                        successMap.put("distributor", distributor);//归因成功，增加渠道号
                                        JMData.onEvent("attributeDataSuccess", successMap);
                                        if (callback != null) {
                                            callback.success(decryptAttributeStr);
                                        }
                                    } else {
                                        // Exceptions while reading the status are swallowed, which
                                        // also skips the failure callback in that case.
                                        try {
                                            LogUtil.i(attributeTag, "attribute repose is not 0");
                                            final int code = response.body().getStatus().getCode();
                                            final String msg = response.body().getStatus().getMessage();
                                            JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                                put("code", code);
                                                put("errorMsg", msg);
                                            }});
                                            if (callback != null) {
                                                callback.failure(BranelinSDKError.newBuilder(100008).setDomainCode(code).setDomainMessage(msg).setErrorDomain("SDKErrorDomainSDKServer").build());
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    LogUtil.e(attributeTag, "attribute responseCode is not 200:" + response.body());
                                    final int code = response.code();
                                    final String errorMsg = response.body() == null ? "" : response.body().toString();
                                    JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                        put("code", code);
                                        put("errorMsg", errorMsg);
                                    }});
                                    if (callback != null) {
                                        callback.failure(BranelinSDKError.newBuilder(100009).setClientMessage("AttInitResponseFail").setDomainCode(code).setDomainMessage(response.body() == null ? "" : response.body().toString()).setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }
                                    // Error code 100009 covers non-successful HTTP replies and
                                    // 100010 transport failures; both lead to another attempt.
                                    retryAttribute();
                                }
                            }

                            @Override
                            public long nextDelay(int retryCount) {
                                return 2000;
                            }

                            @Override
                            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int retryCount) {

                            }
                        }, 0);//不重试
    }

    /**
     * 请求init逻辑
     */
    private void requestInit() {
        LogUtil.i(attributeTag, "init request");
        RequestParams
                .getInstance()
                .executeWithRetry(
                        ApiHostManager.rootService()
                                .create(AttributeInitRequest.class)
                                .init(params), new RequestParams.RetryCallback<ApiResult>() {
                            @Override
                            public void onFailure(Call<ApiResult> call, Throwable t) {
                                LogUtil.e(attributeTag, "init response onFailure:" + t);
                                JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                    put("code", 10010);
                                    put("errorMsg", t.toString());
                                }});
                                if (callback != null) {
                                    callback.failure(BranelinSDKError.newBuilder(100010).setClientMessage("AttInitResponseFail").setErrorDomain("SDKErrorDomainSDKServer").setException(t).build());
                                }
                                retryInit();
                            }

                            @Override
                            public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                                if (response.isSuccessful()) {
                                    if (RequestParams.isSuccess(response.body().getStatus())) {
                                        LogUtil.i(attributeTag, "init repose is 0");
                                        // Same secret handling as the initActive path, but a
                                        // missing secret here is a failure (100011) rather than
                                        // cached success.
                                        secret = null;
                                        try {
                                            JSONObject jsonObject = new JSONObject(response.body().getData());
                                            secret = jsonObject.getString("secret");
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        if (!StringUtil.isBlank(secret)) {
                                            secret = encodeDigitsToLetters(secret);
                                            secret = md5Hex(secret);
                                            //请求attribute归因
                                            requestAttribute();
                                        } else {
                                            // No retry follows, so the flow stops here until start
                                            // is called again.
                                            if (callback != null) {
                                                callback.failure(BranelinSDKError.newBuilder(100011).setDomainMessage("secret is error").setErrorDomain("SDKErrorDomainSDKServer").build());
                                            }
                                        }
                                    } else {
                                        LogUtil.i(attributeTag, "init repose is not 0");
                                        try {
                                            final int code = response.body().getStatus().getCode();
                                            final String msg = response.body().getStatus().getMessage();
                                            JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                                put("code", code);
                                                put("errorMsg", msg);
                                            }});
                                            if (callback != null) {
                                                callback.failure(BranelinSDKError.newBuilder(100008).setDomainCode(code).setDomainMessage(msg).setErrorDomain("SDKErrorDomainSDKServer").build());
                                            }
                                        } catch (Exception e) {

                                        }
                                    }
                                } else {
                                    LogUtil.e(attributeTag, "init responseCode is not 200:" + response.body());
                                    final int code = response.code();
                                    final String errorMsg = response.body() == null ? "" : response.body().toString();
                                    JMData.onEvent("attributeDataFailure", new HashMap<String, Object>() {{
                                        put("code", code);
                                        put("errorMsg", errorMsg);
                                    }});
                                    if (callback != null) {
                                        callback.failure(BranelinSDKError.newBuilder(100009).setClientMessage("AttInitResponseFail").setDomainCode(code).setDomainMessage(response.body() == null ? "" : response.body().toString()).setErrorDomain("SDKErrorDomainSDKServer").build());
                                    }
                                    // Init failures report errors instead of cached data, since
                                    // this path runs only when no result is stored.
                                    retryInit();
                                }
                            }


                            @Override
                            public long nextDelay(int retryCount) {
                                return 2000;
                            }

                            @Override
                            public void onAttemptFailed(Call<ApiResult> call, Throwable t, int retryCount) {

                            }
                        }, 0);//不重试
    }

    /**
     * md5加密
     */
    private String md5Hex(String str) {
        // Hashes the platform-default bytes of the input and returns upper-case hex, or null if
        // anything throws.
        MessageDigest md5 = null;
        try {
            char hexDigits[] = {'0', '1', '2', '3', '4', '5',
                    '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
            // Uses the default charset, so non-ASCII input can hash differently across devices.
            byte[] btInput = str.getBytes();
            //获得MD5摘要算法的 MessageDigest 对象
            md5 = MessageDigest.getInstance("MD5");
            //使用指定的字节更新摘要
            md5.update(btInput);
            //获得密文
            byte[] md = md5.digest();
            //把密文转换成十六进制的字符串形式
            int j = md.length;
            char str2[] = new char[j * 2];
            int k = 0;
            for (int i = 0; i < j; i++) {
                byte byte0 = md[i];
                // The byte widens to a sign-extended int; the shift and the 0xf mask still give
                // its high nibble, so byte 0xA7 becomes 'A' then '7'. Sixteen digest bytes give 32
                // characters.
                str2[k++] = hexDigits[byte0 >>> 4 & 0xf];
                str2[k++] = hexDigits[byte0 & 0xf];
            }
            return new String(str2);

        } catch (Exception e) {
            e.printStackTrace();
            // A null key here reaches CryptoUtil.encryptAES as it is.
            return null;
        }
    }

    /**
     * 开始归因流程
     */
    public void start() {
        // Both are rebuilt on each call, so earlier values never carry into a new run.
        attributeJson = new JSONObject();
        params = new HashMap<String, String>();
        //基础信息
        String os = "android";//os
        String pn = fingerInfo.getSelfpn();//包名
        String puid = Puid.getPuid(contextRef.get());//puid
        //额外信息
        String model = fingerInfo.getModel();
        // ZONE_OFFSET is the raw offset in milliseconds without daylight saving; UTC+8 gives
        // 28800000 / 1000 = "28800".
        String timeZone = String.valueOf(Calendar.getInstance(Locale.getDefault()).get(Calendar.ZONE_OFFSET) / 1000);
        String os_release = fingerInfo.getOs_release();
        String lang = fingerInfo.getLang();
        String manufacturer = fingerInfo.getManufacturer();
        String androidId = fingerInfo.getAndroid_id(contextRef.get());
        // With enableMac false the field is still sent, as an empty string.
        String mac = enableMac ? fingerInfo.getMacAddress() : "";
        distributor = SdkInfo.getFinalDistributor(contextRef.get());
        String userAgent = DeviceInfoUtil.getUserAgent(contextRef.get());
        // Read again because the permission prompt in start(Context, callback) may have just
        // granted access.
        imei = fingerInfo.getImei(contextRef.get());
        params.put("os", os);
        params.put("pn", (StringUtil.isBlank(pn) ? "" : pn));
        params.put("puid", (StringUtil.isBlank(puid) ? "" : puid));
        //二次加密后放到body里
        try {
            attributeJson.put("model", (StringUtil.isBlank(model) ? "" : model));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("timeZone", (StringUtil.isBlank(timeZone) ? "" : timeZone));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("systemVersion", (StringUtil.isBlank(os_release) ? "" : os_release));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("language", (StringUtil.isBlank(lang) ? "" : lang));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("machine", (StringUtil.isBlank(manufacturer) ? "" : manufacturer));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("android_id", (StringUtil.isBlank(androidId) ? "" : androidId));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("mac", (StringUtil.isBlank(mac) ? "" : mac));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("event", "install");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("adTag", (StringUtil.isBlank(distributor) ? "" : distributor));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("userAgent", (StringUtil.isBlank(userAgent) ? "" : userAgent));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            attributeJson.put("core_versionName", "1.1.35");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            attributeJson.put("imei", StringUtil.isBlank(imei) ? "" : imei);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            // A non-blank OAID from setOaid wins; otherwise FingerInfo's value is used, and blank
            // turns into "".
            String oaidValue = StringUtil.isBlank(oaid) ? fingerInfo.getOAID() : oaid;
            attributeJson.put("oaid", StringUtil.isBlank(oaidValue) ? "" : oaidValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // A stored result means this install already attributed: noChange 1 and initActive; none
        // (first run or reinstall) means noChange 0 and init.
        if (PreferencesUtil.getString(contextRef.get(), responseDataKey) != null) {
            try {
                attributeJson.put("noChange", 1);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            requestInitActive();
            //首次，或者卸载重装
        } else {
            try {
                attributeJson.put("noChange", 0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // Both paths end in requestAttribute only once an init response yields a non-blank
            // secret.
            requestInit();
        }


    }


    /**
     * 01234转abcde
     */
    private String encodeDigitsToLetters(String str) {
        // Maps each digit 0 to 9 onto a to j; any other character is replaced by its decimal char
        // code.
        StringBuffer sb = new StringBuffer();
        char[] charArray = str.toCharArray();
        for (int i = 0; i < charArray.length; i++) {
            if (charArray[i] == '0') {
                sb.append("a");
            } else if (charArray[i] == '1') {
                sb.append("b");
            } else if (charArray[i] == '2') {
                sb.append("c");
            } else if (charArray[i] == '3') {
                sb.append("d");
            } else if (charArray[i] == '4') {
                sb.append("e");
            } else if (charArray[i] == '5') {
                sb.append("f");
            } else if (charArray[i] == '6') {
                sb.append("g");
            } else if (charArray[i] == '7') {
                sb.append("h");
            } else if (charArray[i] == '8') {
                sb.append("i");
            } else if (charArray[i] == '9') {
                sb.append("j");
            } else {
                // The char code is appended, not the character, so 'a' becomes "97" and "x5"
                // becomes "120f".
                sb.append((int) charArray[i]);
            }
        }
        return sb.toString();
    }


}
