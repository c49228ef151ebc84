package com.branelin.sdk.login.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;
import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.OpenIdGetApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.ResultCallback;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * WeChat authenticator. A saved open id and login token (prefs wx_openid / wx_login_token) are
 * used as they are; otherwise WeChat is asked for an auth code, the account service turns the
 * code into an open id and login token (openId/get), and both are saved. Callers clear the saved
 * pair when the server rejects it (domain code 5001).
 */
public class WeChatLoginManager extends AccountAuthenticator<WeChatLoginManager.WeChatAuthInfo> {

    private static final String PREF_OPENID = "wx_openid";
    private static final String PREF_LOGIN_TOKEN = "wx_login_token";
    private static final String AUTH_STATE = "branelin_wechat_login";

    private static final WeChatLoginManager instance = new WeChatLoginManager();

    private IWXAPI api;
    private Context context;
    // only the latest authorisation is answered
    private LoginCallback<WeChatAuthInfo> pendingCallback;

    private WeChatLoginManager() {
    }

    public static WeChatLoginManager getInstance() {
        return instance;
    }

    @Override
    public void login(Activity activity, LoginCallback<WeChatAuthInfo> callback) {
        BranelinSDKEvents.logSDKInfo("SDK_WeChatLogin", new BranelinSDKModuleInfo("sdk", "wechatlogin"));
        WeChatAuthInfo saved = savedAuthInfo(activity);
        if (saved != null) {
            callback.onSuccess(saved);
            return;
        }
        authorize(activity, callback);
    }

    @Override
    public void silentLogin(Activity activity, LoginCallback<WeChatAuthInfo> callback) {
        WeChatAuthInfo saved = savedAuthInfo(activity);
        if (saved != null) {
            callback.onSuccess(saved);
        } else {
            callback.onFail(BranelinSDKError.newBuilder(10057).setMessage("noSavedWeChatLogin").setDomain("SDKErrorDomainSDKClient").build());
        }
    }

    @Override
    public void logout(Activity activity, LogoutCallback callback) {
        PreferencesUtil.removeKey(activity, PREF_OPENID);
        PreferencesUtil.removeKey(activity, PREF_LOGIN_TOKEN);
        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * Called by WXEntryActivity with the intent WeChat started it with.
     */
    public boolean handleIntent(Intent intent) {
        if (api == null) {
            return false;
        }
        return api.handleIntent(intent, new IWXAPIEventHandler() {
            @Override
            public void onReq(BaseReq req) {
            }

            @Override
            public void onResp(BaseResp resp) {
                onAuthResp(resp);
            }
        });
    }

    private WeChatAuthInfo savedAuthInfo(Context context) {
        String openId = PreferencesUtil.getString(context, PREF_OPENID);
        String loginToken = PreferencesUtil.getString(context, PREF_LOGIN_TOKEN);
        if (StringUtil.isBlank(openId) || StringUtil.isBlank(loginToken)) {
            return null;
        }
        return new WeChatAuthInfo(openId, loginToken);
    }

    private void authorize(Activity activity, LoginCallback<WeChatAuthInfo> callback) {
        String appId = SdkInfo.getValue(SdkInfo.SdkKey.KEY_WECHAT_APPID, activity);
        if (StringUtil.isBlank(appId)) {
            callback.onFail(BranelinSDKError.newBuilder(10053).setMessage("wechat_appid is empty").setDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        context = activity.getApplicationContext();
        api = WXAPIFactory.createWXAPI(activity, appId);
        if (!api.registerApp(appId)) {
            callback.onFail(BranelinSDKError.newBuilder(10053).setMessage("WeChat registerApp failed").setDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        if (!api.isWXAppInstalled()) {
            callback.onFail(BranelinSDKError.newBuilder(10054).setMessage("WeChat is not installed").setDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        pendingCallback = callback;
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = AUTH_STATE;
        if (!api.sendReq(req)) {
            pendingCallback = null;
            callback.onFail(BranelinSDKError.newBuilder(10055).setMessage("WeChat sendReq failed").setDomain("SDKErrorDomainSDKClient").build());
        }
    }

    private void onAuthResp(BaseResp resp) {
        LoginCallback<WeChatAuthInfo> callback = pendingCallback;
        pendingCallback = null;
        if (callback == null || !(resp instanceof SendAuth.Resp)) {
            return;
        }
        SendAuth.Resp authResp = (SendAuth.Resp) resp;
        if (authResp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
            callback.onCancel();
        } else if (authResp.errCode != BaseResp.ErrCode.ERR_OK || !AUTH_STATE.equals(authResp.state)) {
            callback.onFail(BranelinSDKError.newBuilder(10057).setMessage("WeChat auth failed").setExtraCode(authResp.errCode)
                    .setDetailMessage(authResp.errStr).setDomain("SDKErrorDomainSDKClient").build());
        } else {
            fetchOpenId(authResp.code, callback);
        }
    }

    private void fetchOpenId(String code, final LoginCallback<WeChatAuthInfo> callback) {
        JSONObject object = new JSONObject();
        try {
            object.put("code", code);
            object.put("timestamp", System.currentTimeMillis() / 1000L);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        WebUtil.encryptSHA256(object);

        ApiHostManager.accountService()
                .create(OpenIdGetApi.class)
                .request(HeaderManager.getInstance().getHeadersMap(), object.toString())
                .enqueue(new ResultCallback<ApiResult>() {
                    @Override
                    public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
                        if (!response.isSuccessful()) {
                            callback.onFail(BranelinSDKError.newBuilder(10013).setMessage("getWeChatOpenIdHttpCodeError")
                                    .serverCode(response.code()).errorMessage(response.errorBody())
                                    .setDomain("SDKErrorDomainSDKServer").build());
                            return;
                        }
                        if (!RequestParams.isSuccess(response.body().getStatus())) {
                            callback.onFail(BranelinSDKError.newBuilder(10014).setMessage("getWeChatOpenIdCodeError")
                                    .serverCode(response.body().getStatus() == null ? 0 : response.body().getStatus().getCode())
                                    .errorMessage(response.body().getStatus() == null ? "" : response.body().getStatus().getMessage())
                                    .setDomain("SDKErrorDomainSDKServer").build());
                            return;
                        }
                        String openId = null;
                        String loginToken = null;
                        try {
                            JSONObject data = new JSONObject(response.body().getData());
                            openId = data.optString("openid");
                            loginToken = data.optString("login_token");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        if (StringUtil.isBlank(openId) || StringUtil.isBlank(loginToken)) {
                            callback.onFail(BranelinSDKError.newBuilder(10056).setMessage("getWeChatOpenIdParseError")
                                    .setDomain("SDKErrorDomainSDKClient").build());
                            return;
                        }
                        PreferencesUtil.putString(context, PREF_OPENID, openId);
                        PreferencesUtil.putString(context, PREF_LOGIN_TOKEN, loginToken);
                        callback.onSuccess(new WeChatAuthInfo(openId, loginToken));
                    }

                    @Override
                    public void onFailure(Call<ApiResult> call, Throwable t) {
                        LogUtil.e("getWeChatOpenId onFailure:" + t);
                        callback.onFail(BranelinSDKError.newBuilder(10012).setMessage("getWeChatOpenIdNetworkError")
                                .setCause(t).setDomain("SDKErrorDomainSDKServer").build());
                    }
                });
    }

    /**
     * WECHAT_AUTH credential: the open id is the account id, and the login token proves it.
     */
    public static class WeChatAuthInfo extends AuthAccount<String> {
        private final String openId;
        private final String loginToken;

        WeChatAuthInfo(String openId, String loginToken) {
            this.openId = openId;
            this.loginToken = loginToken;
        }

        @Override
        public String getAuthType() {
            return AuthTypes.WECHAT_AUTH;
        }

        @Override
        public String getAccountId() {
            return openId;
        }

        @Override
        public AccountType getAccountType() {
            return AccountType.WECHAT;
        }

        @Override
        public String getToken() {
            return loginToken;
        }

        @Override
        public String getNickname() {
            return null;
        }

        @Override
        public JSONObject toJson() {
            JSONObject object = new JSONObject();
            try {
                object.put("openid", openId);
                object.put("login_token", loginToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }
}
