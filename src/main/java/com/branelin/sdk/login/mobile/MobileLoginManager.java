/*
 * Handles phone-number login for the SDK's account layer. configure stores the phone, credential
 * and two mode flags on one shared instance, and login or silentLogin wraps them in a
 * MobileLoginRequest for the callback. In one-click mode, login instead reads an encrypted key
 * from SdkInfo and decrypts it. It then sets up PhoneNumberAuthHelper, with an optional custom
 * auth page built from MobileUIConfig, and requests a token that tokenListener later reports to
 * the callback before closing the page. The token field written by that listener is what
 * silentLogin returns in one-click mode.
 */
package com.branelin.sdk.login.mobile;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.encrypt.AESencryptUtil;
import com.mobile.auth.gatewayauth.AuthRegisterXmlConfig;
import com.mobile.auth.gatewayauth.AuthUIConfig;
import com.mobile.auth.gatewayauth.PhoneNumberAuthHelper;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.TokenRet;
import com.mobile.auth.gatewayauth.ui.AbstractPnsViewDelegate;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;
import com.branelin.sdk.info.SdkInfo;

import java.util.HashMap;

public class MobileLoginManager extends AccountAuthenticator<MobileLoginRequest> {
    /**
     * Shared instance; it stays null until configure runs, and getInstance returns it unchanged.
     */
    private static MobileLoginManager instance = null;

    /**
     * codeLogin picks code or password login in the built request; oneClick picks the gateway
     * token path in login and silentLogin.
     */
    private String phone, credential;
    private boolean codeLogin;
    private boolean oneClick;

    /**
     * Cleared at the start of each one-click login and set only when a token result has the
     * accepted code, so silentLogin can hand back null.
     */
    private String token;

    /**
     * Kept in fields so the listener and the custom-view click handler can close the auth page and
     * detach themselves.
     */
    private TokenResultListener tokenListener;
    private PhoneNumberAuthHelper authHelper;

    /**
     * Private: instances are only created by configure.
     */
    private MobileLoginManager(String phone, String credential, boolean codeLogin, boolean oneClick) {
        this.phone = phone;
        this.credential = credential;
        this.codeLogin = codeLogin;
        this.oneClick = oneClick;
    }

    /**
     * Logs an event with isSilently false; when callback is null nothing else happens and no token
     * is requested.
     */
    @Override
    public void login(Activity activity, LoginCallback<MobileLoginRequest> callback) {
        BranelinSDKEvents.logSDKInfo("SDK_MobileLogin",

                new HashMap(){
                {
                    put("isSilently",Boolean.FALSE);
                }
                },new BranelinSDKModuleInfo("sdk", "login"));

        if (callback != null) {
            if (oneClick == true) {
                //一键登录验证
                token = null;
                try {
                    // A blank stored key fails with 101001 and returns before any helper is
                    // created.
                    String skey = SdkInfo.getValue(SdkInfo.SdkKey.KEY_MOBILE_ATAUTH, activity);
                    if (StringUtil.isBlank(skey)) {
                        callback.onFail(BranelinSDKError.newBuilder(101001)
                                .setMessage("SDK does not integrate one-click login").build());
                        return;
                    }
                    // The decrypted value is what setAuthSDKInfo receives; a decrypt exception
                    // lands in the outer catch and is reported with code 0.
                    AESencryptUtil aesencryptUtil = new AESencryptUtil("YOUR_16_CHAR_KEY");
                    String pkey = aesencryptUtil.decrypt(skey);
                    // Success and failure results both close the auth page on the main thread and
                    // detach this listener from the helper.
                    tokenListener = new TokenResultListener() {
                        @Override
                        public void onTokenSuccess(final String s) {
                            TokenRet tokenRet = null;
                            try {
                                tokenRet = TokenRet.fromJson(s);
                                // Only a result code equal to "600000" stores the token and
                                // reports success; any other code seen here leaves the callback
                                // uncalled and the page open.
                                if ("600000".equals(tokenRet.getCode())) {
                                    token = tokenRet.getToken();
                                    LogUtil.d("MobileLoginManager token received");
                                    // Phone and credential are null, so the request's non-null
                                    // token makes it a one-click request.
                                    callback.onSuccess(new MobileLoginRequest(null, null, false, token));
                                    // The page calls are posted to the main thread, while the
                                    // detach below runs at once on the current thread.
                                    ThreadUtil.runOnMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            authHelper.quitLoginPage();
                                            authHelper.hideLoginLoading();
                                        }
                                    });
                                    authHelper.setAuthListener(null);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTokenFailed(String s) {
                            LogUtil.e("获取token失败：" + s);
                            try {
                                // The failure code is parsed as an int into the domain code. If
                                // the JSON or the number cannot be parsed, code 0 with the
                                // exception text is sent instead, and the page is closed either
                                // way.
                                TokenRet tokenRet = TokenRet.fromJson(s);
                                callback.onFail(BranelinSDKError.newBuilder(100000)
                                        .setDomainCode(Integer.valueOf(tokenRet.getCode()).intValue())
                                        .setDetailMessage(tokenRet.getMsg()).build());
                            } catch (Exception e) {
                                e.printStackTrace();
                                callback.onFail(BranelinSDKError.newBuilder(0)
                                        .setDetailMessage(e.toString()).build());
                            }
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    authHelper.quitLoginPage();
                                    authHelper.hideLoginLoading();
                                }
                            });
                            authHelper.setAuthListener(null);
                        }
                    };
                    // The helper receives tokenListener here. The steps after it follow a fixed
                    // order: logging off, key set, environment checks, optional UI config, and
                    // getLoginToken last.
                    authHelper = PhoneNumberAuthHelper.getInstance(activity, tokenListener);
                    //初始化SDK
                    authHelper.getReporter().setLoggerEnable(false);
                    authHelper.setAuthSDKInfo(pkey);
                    //检测初始化
                    authHelper.checkEnvAvailable(1);
                    authHelper.checkEnvAvailable(2);
                    //初始化UI
                    if (MobileUIConfig.customUI) {
                        /**** ----- begin setting uiconfig ------***/
                        AuthUIConfig config = new AuthUIConfig.Builder()
                                .setNavText(MobileUIConfig.NavText)
                                .setNavTextColor(MobileUIConfig.NavTextColor)
                                .setWebNavTextSizeDp(MobileUIConfig.WebNavTextSizeDp)
                                .setNavReturnImgPath(MobileUIConfig.NavReturnImgPath)
                                .setNavReturnImgHeight(MobileUIConfig.NavReturnImgHeight)
                                .setNavReturnImgWidth(MobileUIConfig.NavReturnImgWidth)
                                .setNavReturnScaleType(ImageView.ScaleType.FIT_XY)
                                .setLogoHidden(true)
                                .setSloganTextColor(MobileUIConfig.SloganTextColor)
                                .setSloganOffsetY(MobileUIConfig.SloganOffsetY)
                                .setNumberColor(MobileUIConfig.NumberColor)
                                .setNumberSizeDp(MobileUIConfig.NumberSizeDp)
                                .setNumberLayoutGravity(Gravity.CENTER_HORIZONTAL)
                                .setNumFieldOffsetY(MobileUIConfig.NumFieldOffsetY)
                                .setLogBtnText(MobileUIConfig.LogBtnText)
                                .setLogBtnTextColor(MobileUIConfig.LogBtnTextColor)
                                .setLogBtnTextSizeDp(MobileUIConfig.LogBtnTextSizeDp)
                                .setLogBtnHeight(MobileUIConfig.LogBtnHeight)
                                .setLogBtnWidth(MobileUIConfig.LogBtnWidth)
                                .setLogBtnLayoutGravity(Gravity.CENTER_HORIZONTAL)
                                .setLogBtnOffsetY(MobileUIConfig.LogBtnOffsetY)
                                .setLogBtnBackgroundPath(MobileUIConfig.LogBtnBackgroundPath)
                                .setSwitchAccHidden(true)
                                .setSwitchAccText("绑定其他账号")
                                .setSwitchAccTextColor(0xFF222222)
                                .setSwitchAccTextSizeDp(12)
                                .setSwitchOffsetY(214)
                                .setPrivacyOffsetY(MobileUIConfig.PrivacyOffsetY)
                                .setPrivacyMargin(MobileUIConfig.PrivacyMargin)
                                .setCheckboxHidden(false)
                                .setUncheckedImgPath(MobileUIConfig.UncheckedImgPath)
                                .setCheckedImgPath(MobileUIConfig.CheckedImgPath)
                                .setAppPrivacyColor(MobileUIConfig.AppPrivacyColorFir,
                                        MobileUIConfig.AppPrivacyColorSec) // 协议字段颜色
                                .setPrivacyState(false)//设置复选框默认状态
                                .setPrivacyBefore(MobileUIConfig.PrivacyBefore)
                                .setPrivacyTextSize(MobileUIConfig.PrivacyTextSize)
                                .setVendorPrivacyPrefix("《")
                                .setVendorPrivacySuffix("》")
                                .setProtocolLayoutGravity(Gravity.CENTER_HORIZONTAL)
                                .setLogBtnToastHidden(false)
                                .setAppPrivacyOne( MobileUIConfig.AppPrivacyOneFir,MobileUIConfig.AppPrivacyOneSec)
                                .setAppPrivacyTwo( MobileUIConfig.AppPrivacyTwoFir, MobileUIConfig.AppPrivacyTwoSec)

                                .setDialogWidth(MobileUIConfig.DialogWidth)
                                .setDialogHeight(MobileUIConfig.DialogHeight)
                                .create();
                        // Runs only when customUI is true, otherwise the helper's own page is
                        // used. The logo and switch-account entry are fixed as hidden, and the
                        // privacy checkbox starts unchecked.
                        authHelper.setAuthUIConfig(config);
                        /**** ----- end setting uiconfig ------***/
                        if (MobileUIConfig.AuthRegisterXmlConfig != 0) {
                            //自定义view by xml and registered click event
                            authHelper.addAuthRegisterXmlConfig(new AuthRegisterXmlConfig.Builder()
                                    .setLayout(MobileUIConfig.AuthRegisterXmlConfig, new AbstractPnsViewDelegate() {
                                        // The custom layout is only added when
                                        // AuthRegisterXmlConfig is non-zero; once it is inflated,
                                        // the view with AuthRegisterXmlConfigViewId gets the click
                                        // handler.
                                        @Override
                                        public void onViewCreated(View view) {
                                            // The id must exist in the layout, as the found view
                                            // is used without a null check.
                                            findViewById(MobileUIConfig.AuthRegisterXmlConfigViewId)
                                                    .setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View view) {

                                                            // Clicking fails the login with code 100000,
                                                            // requests the page close, detaches the listener,
                                                            // then notifies MobileUIConfig.listener if one is
                                                            // set.
                                                            LogUtil.d("绑定其他账号");
                                                            callback.onFail(BranelinSDKError.newBuilder(100000)
                                                                    .setDetailMessage("").build());

                                                            ThreadUtil.runOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    authHelper.quitLoginPage(); // 关闭授权页
                                                                    authHelper.hideLoginLoading();
                                                                    LogUtil.d("关闭一键登录页面");
                                                                }
                                                            });
                                                            authHelper.setAuthListener(null);
                                                            // Read once into a local so the null check and the
                                                            // call see the same listener.
                                                            MobileUIConfig.XmlConfigListener listener = MobileUIConfig.listener;
                                                            if(listener != null)
                                                            {
                                                                listener.onSuccess();
                                                            }

                                                        }
                                                    });
                                        }
                                    })
                                    .build());
                        }
                    }
                    // Last setup step; the outcome arrives later through tokenListener, not as a
                    // return value.
                    authHelper.getLoginToken(activity, 5000);
                } catch (Exception e) {
                    // Any setup exception is reported as code 0 with the exception text.
                    e.printStackTrace();
                    callback.onFail(BranelinSDKError.newBuilder(0)
                            .setDetailMessage(e.toString()).build());
                }
            } else {
                // No UI or network here: the stored phone and credential are wrapped as is, with a
                // null token.
                callback.onSuccess(new MobileLoginRequest(phone, credential, codeLogin, null));
            }
        }
    }

    /**
     * Only logs and succeeds; the stored phone, credential and token are left unchanged.
     */
    @Override
    public void logout(Activity activity, LogoutCallback callback) {

        BranelinSDKEvents.logSDKInfo("SDK_MobileLogout",

                new BranelinSDKModuleInfo("sdk", "login"));

        if (callback != null) {
            callback.onSuccess();
        }
    }

    /**
     * No UI: in one-click mode it returns the token field as it stands, which is null if the last
     * one-click login has not succeeded.
     */
    @Override
    public void silentLogin(Activity activity, LoginCallback<MobileLoginRequest> callback) {

        BranelinSDKEvents.logSDKInfo("SDK_MobileLogin",

                new HashMap(){
                    {
                        put("isSilently",Boolean.TRUE);
                    }
                },new BranelinSDKModuleInfo("sdk", "login"));

        if (callback != null) {
            if (oneClick == true) {
                callback.onSuccess(new MobileLoginRequest(null, null, false, token));
            } else {
                callback.onSuccess(new MobileLoginRequest(phone, credential, codeLogin, null));
            }
        }
    }

    /**
     * The first call creates the instance; later calls overwrite the four fields on that same
     * object, leaving token and the helper untouched.
     */
    public static void configure(String phone, String credential, boolean codeLogin, boolean oneClick) {
        if (instance == null) {
            instance = new MobileLoginManager(phone, credential, codeLogin, oneClick);
        } else {
            instance.phone = phone;
            instance.credential = credential;
            instance.codeLogin = codeLogin;
            instance.oneClick = oneClick;
        }
    }

    /**
     * Returns null before configure has been called.
     */
    public static MobileLoginManager getInstance() {
        return instance;
    }
}
