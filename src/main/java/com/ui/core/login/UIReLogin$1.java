/*
 * A re-login and account-switch screen built from inflated home, mobile-number, auth-code,
 * protocol-dialog, toast and loading views, which the class shows and hides with addView and
 * removeView. initView builds and styles everything by the cgi value. onClick routes each tap to
 * mobile-auth, WeChat, visitor or typed-code login, and gates WeChat, visitor and code requests
 * behind two protocol flags. Every successful login ends in onLoginSucceeded, which reports to
 * switchListener when showSwitchAccountView set one and otherwise to loginListener.
 * clearViewContent then removes every overlay and drops both listeners. Every other method assumes
 * initView has already assigned the views.
 */
package com.ui.core.login;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valderia.core.utils.text.StringUtil;
import com.valderia.core.utils.ui.ToastUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.active_code.ActiveCodeManager;
import com.branelin.sdk.active_code.TestNoticePopup;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.login.mobile.MobileUIConfig;
import com.ui.core.CommonListener;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.CountdownButtonUtil;
import com.ui.core.utils.ResourceUtil2;
import com.ui.core.utils.ViewUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

/**
 * Extends CommonLoginView, whose addView/removeView, login helpers and cgi field it drives, and
 * acts as its own click listener for every button wired in initView.
 */
@Deprecated
public class UIReLogin$1 extends CommonLoginView implements View.OnClickListener {

public UIReLogin$1(Context context) {
    super(context);
}

/**
 * Compares the view id with ids resolved by name at each check, in chain order; an id that matches
 * no branch is ignored.
 */
@Override
public void onClick(View view) {
    // relogin2_home_ll0 is wechatLoginLayout. For chenzong_spaceagent, chenzong_vampire or isWoJv
    // it starts mobile-auth login instead of WeChat, and under chenzong_spaceagent initView
    // relabels this layout "手机号码登录".
    if (view.getId() == ResourceUtil2.getViewId(getContext(), "relogin2_home_ll0")) {
        if(chenzong_spaceagent() || chenzong_vampire() || isWoJv()){
            // homeView is removed up front; the handled failure paths below add mobileView rather
            // than restoring home.
            removeView(homeView);
            // Fills the static MobileUIConfig fields before the call that starts the auth flow.
            applyMobileUIConfig();
            // Kept in the field, not only passed, because interceptVerifyLogin in the success
            // callback reads and clears it.
            needUserVerify = isWoJv()&&ActiveCodeManager.getInstance().isNeedUserVerify();
            loginWithMobileAuth(homeView, null, null, false, true,
                    true, null,
                    needUserVerify, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                        @Override
                        public void onSuccessful(BranelinSDKAccessToken token) {
                            // When verification is pending, interceptVerifyLogin starts a second
                            // login with this same listener and returns true; that second success
                            // returns here with the flag cleared and reaches onLoginSucceeded.
                            if(interceptVerifyLogin(token,this,homeView,true)){
                                return;
                            }
                            onLoginSucceeded(token,1);
                        }

                        @Override
                        public void onFailed(BranelinSDKError error) {
                            // Stops the loading overlay that the isWoJv override of
                            // loginWithMobileAuth may have shown.
                            hideLoading();
                            // Errors passed back by handleAuthMobileError, and an InternalError of
                            // MOBILE_AUTH_ERROR, fall back to manual entry by adding mobileView;
                            // other internal errors add no page, so homeView stays removed.
                            handleAuthMobileError(error, new InnerListener<Object, BranelinSDKError>() {
                                @Override
                                public void onSuccessful(Object t) {

                                }

                                @Override
                                public void onFailed(BranelinSDKError error) {
                                    ToastUtil.center("登录失败，请手动输入手机号码进行登录",getContext());
                                    addView(mobileView);
                                }

                                @Override
                                public void onFailed(InternalError error) {
                                    if (error == InternalError.MOBILE_AUTH_ERROR) {
                                        ToastUtil.center("登录失败，请手动输入手机号码进行登录",getContext());
                                        addView(mobileView);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(InternalError error) {

                        }
                    },true);
        }else {
            // Other cgi values take WeChat login, which applies its own wechatProtocolChecked
            // gate.
            startWeChatLogin();
        }
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "relogin2_home_iv1")) {
        // relogin2_home_iv1 is mobileLoginIcon; under chenzong_vampire the two home buttons swap,
        // so this one starts WeChat while ll0 starts mobile auth.
        if(chenzong_vampire()) {
            startWeChatLogin();
        }else{
            removeView(homeView);
            applyMobileUIConfig();
            // Unlike the ll0 path this passes needUserVerify as false and leaves the field alone,
            // so success goes straight to onLoginSucceeded without interceptVerifyLogin.
            loginWithMobileAuth(homeView, null, null, false, true,
                    true, null,
                    false, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                        @Override
                        public void onSuccessful(BranelinSDKAccessToken token) {
                            onLoginSucceeded(token,1);
                        }

                        @Override
                        public void onFailed(BranelinSDKError error) {
                            hideLoading();
                            handleAuthMobileError(error, new InnerListener<Object, BranelinSDKError>() {
                                @Override
                                public void onSuccessful(Object t) {

                                }

                                @Override
                                public void onFailed(BranelinSDKError error) {
                                    ToastUtil.center("登录失败，请手动输入手机号码进行登录",getContext());
                                    addView(mobileView);
                                }

                                @Override
                                public void onFailed(InternalError error) {
                                    if (error == InternalError.MOBILE_AUTH_ERROR) {
                                        ToastUtil.center("登录失败，请手动输入手机号码进行登录",getContext());
                                        addView(mobileView);
                                    }
                                }
                            });
                        }

                        @Override
                        public void onFailed(InternalError error) {

                        }
                    },true);
        }
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "relogin2_home_tv0")) {
        // Visitor login shares the home page's wechatProtocolChecked gate; protocolForWeChat =
        // true makes the dialog's agree button set that same flag.
        if(!wechatProtocolChecked){
            protocolForWeChat = true;
            addView(protocolDialogView);
            return;
        }
        // Login type 3 marks visitor; the other paths pass 1 for mobile auth, 4 for WeChat and 0
        // for a typed code.
        loginWithVisitor(homeView, true,null,new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken token) {
                onLoginSucceeded(token,3);
            }

            @Override
            public void onFailed(BranelinSDKError error) {
                hideLoading();
                ToastUtil.center("登录失败请重试",getContext());
                // Domain code 5202 also adds toastView, whose message initView fixes; other codes
                // only get the retry toast.
                if (5202 == error.getDomainCode()) {
                    addView(toastView);
                }
            }

            @Override
            public void onFailed(InternalError error) {

            }
        },true);
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "relogin2_home_ll4") || view.getId() == ResourceUtil2.getViewId(getContext(), "auth_code_in_kefu")) {
        // The home page id and the auth-code page id both call openCustomer.
        openCustomer();
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "iv_authcode_back")) {
        // Clearing the text first fires the auth-code TextWatcher, which blanks all four digit
        // boxes; with the fourth box blank it starts no login.
        authCodeEditText.setText("");
        removeView(authCodeView);
        addView(mobileView);
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "iv_mobile_auth_close2")) {
        // Runs the full teardown: the timer is cancelled, fields reset, both listeners dropped and
        // every overlay removed, and neither listener is notified.
        clearViewContent();
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "tv_send3") || view.getId() == ResourceUtil2.getViewId(getContext(), "re2_btn0")) {
        // tv_send3 on the code page and re2_btn0 on the mobile page share this path, gated by
        // mobileProtocolChecked; protocolForWeChat = false routes the dialog's agree button to
        // that flag.
        if(!mobileProtocolChecked){
            protocolForWeChat = false;
            addView(protocolDialogView);
            return;
        }
        // A code is requested only while the label reads exactly "重新发送", the text clearViewContent
        // puts back. With any other text the tap shows a toast and the code page again, without a
        // new request.
        if("重新发送".equals(sendCodeText.getText().toString())){
            fetchMobileAuthCode(phoneEditText.getText().toString(), new InnerListener<String, BranelinSDKError>() {
                @Override
                public void onSuccessful(String t) {
                    ToastUtil.center("已发送至："+phoneEditText.getText().toString(),getContext());
                    onAuthCodeSent();
                }

                @Override
                public void onFailed(BranelinSDKError error) {
                }

                // AUTH_FETCH_ERROR still moves to the code page and starts the timer, like success
                // but without the toast; a BranelinSDKError leaves the mobile page showing.
                @Override
                public void onFailed(InternalError error) {
                    if(error == InternalError.AUTH_FETCH_ERROR){
                        onAuthCodeSent();
                    }
                }
            });
        }else{
            ToastUtil.center("等待上一个验证码接收完毕，再发送",getContext());
            removeView(mobileView);
            addView(authCodeView);
        }
        // Reached from both the request branch and the waiting branch, but not when the protocol
        // dialog returned early.
        ViewUtil.hideKeyboard(getContext(),view);

    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "re2_dia_pro_btn0")) {
        // Cancel only closes the dialog; neither flag changes.
        removeView(protocolDialogView);
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "re2_dia_pro_btn1")) {
        // Calls readProtocol with false as the current state, the same call a tap on an unchecked
        // checkbox makes. The result goes into whichever flag protocolForWeChat selects, with that
        // flag's checkbox passed for its image.
        if(protocolForWeChat){
            wechatProtocolChecked = readProtocol(false,wechatProtocolCheckbox,ResourceUtil2.getDrawableId(getContext(), "relogin2_weixuan"), ResourceUtil2.getDrawableId(getContext(), "relogin2_xuanzhong"));
        }else
            mobileProtocolChecked = readProtocol(false,mobileProtocolCheckbox,ResourceUtil2.getDrawableId(getContext(), "relogin2_weixuan"), ResourceUtil2.getDrawableId(getContext(), "relogin2_xuanzhong"));
        removeView(protocolDialogView);
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "toast_btn0")) {
        removeView(toastView);
    } else if (view.getId() == ResourceUtil2.getViewId(getContext(), "re2_mb_iv1")) {
        // refreshView reapplies the switch-mode changes before home is shown again.
        refreshView();
        removeView(mobileView);
        addView(homeView);
    }else if (view.getId() == ResourceUtil2.getViewId(getContext(), "re2_home_iv2")) {
        // backButton is made visible only in switch mode by refreshView; switchListener must be
        // notified before clearViewContent, which sets it to null.
        if(switchListener != null) {
            switchListener.failed(null);
        }
        clearViewContent();
    }
}

/**
 * Called after a code request succeeds or fails with AUTH_FETCH_ERROR: starts the countdown on
 * sendCodeText, shows the spaced number and swaps the mobile page for the code page.
 */
private void onAuthCodeSent() {
    // style becomes 1 only for chenzong_spaceagent, which selects 0xFF9F61E1; chenzong_dwelst and
    // every other value keep 0 and 0xFFD98C2E.
    int style = 0;
    switch (cgi){
        case "chenzong_dwelst":
            style = 0;

            break;
        case "chenzong_spaceagent":
            style = 1;
            break;
        default:
    }
    // Kept in countDownTimer so clearViewContent can cancel it.
    countDownTimer = CountdownButtonUtil.createCountdownTimer(
            getContext(),
            sendCodeText,
            "重新发送",
            0xFF999999,
            style == 0 ? 0xFFD98C2E : 0xFF9F61E1, 60);
    countDownTimer.start();
    // Inserts a space at index 3, then at index 8 of the longer string: 12345678901 becomes "123
    // 45678901" and then "123 4567 8901". This needs at least eight characters; the mobile login
    // button enables only at eleven trimmed ones.
    StringBuilder s = new StringBuilder(phoneEditText.getText().toString());
    s.insert(3, " ");
    s.insert(8, " ");
    phoneDisplayText.setText(s.toString());
    removeView(mobileView);
    addView(authCodeView);
}

/**
 * Writes the shared static MobileUIConfig fields: common sizes, texts, privacy links and two
 * custom-layout handlers, then cgi-specific colours. Because the fields are static, anything a
 * branch leaves unset keeps an earlier value; for example, chenzong_spaceagent never sets
 * setWebNavColor.
 */
private void applyMobileUIConfig(){
    MobileUIConfig.customUI = true;
    MobileUIConfig.NavText = "手机号码登录";
    MobileUIConfig.WebNavTextSizeDp = 18;
    MobileUIConfig.NavReturnImgHeight = 20;
    MobileUIConfig.NavReturnImgWidth = 20;
    MobileUIConfig.NavReturnHidden = true;
    MobileUIConfig.webNavReturnImgPath = "chevron_left";
    MobileUIConfig.SloganTextColor = 0xFF999999;

    MobileUIConfig.SloganOffsetY = 25;
    MobileUIConfig.NumberSizeDp = 24;
    MobileUIConfig.NumFieldOffsetY = 47;

    MobileUIConfig.LogBtnText = "一键登录本机号";
    MobileUIConfig.LogBtnTextSizeDp = 15;
    MobileUIConfig.LogBtnHeight = 50;
    MobileUIConfig.LogBtnWidth = 270;
    MobileUIConfig.LogBtnOffsetY = 96;

    MobileUIConfig.PrivacyOffsetY = 226;
    MobileUIConfig.UncheckedImgPath = "weixuanzhong";
    MobileUIConfig.CheckedImgPath = "xuanzhong";
    MobileUIConfig.AppPrivacyColorFir = 0xFF222222;
    MobileUIConfig.PrivacyBefore = "登录/注册即表示同意";
    MobileUIConfig.PrivacyTextSize = 12;
    MobileUIConfig.AppPrivacyOneFir = "《用户协议》";
    // Both policy URLs are read from TermManager on each call.
    MobileUIConfig.AppPrivacyOneSec = TermManager.getInstance().getUserPolicyURL();


    MobileUIConfig.AppPrivacyTwoFir = "《隐私协议》";
    MobileUIConfig.AppPrivacyTwoSec = TermManager.getInstance().getPrivacyPolicyURL();

    MobileUIConfig.setPrivacyState = false;
    MobileUIConfig.PrivacyMargin = 10;
    MobileUIConfig.DialogWidth = 295;
    MobileUIConfig.DialogHeight = 315;

    MobileUIConfig.AuthRegisterXmlConfig = ResourceUtil2.getLayoutId(getContext(), "view_relogin2_onekey_custom");
    // The map is cleared before refilling so only the two ids below remain; each maps a view id in
    // view_relogin2_onekey_custom to a text-to-listener map.
    MobileUIConfig.AuthRegisterXmlConfigMap.clear();
    // Tapping re2_onekey_tv1 reapplies switch-mode settings and adds mobileView for manual entry.
    MobileUIConfig.AuthRegisterXmlConfigMap.put(ResourceUtil2.getViewId(getContext(), "re2_onekey_tv1"),new HashMap<String, MobileUIConfig.XmlConfigListener>() {{
        put("其他手机号码登录", new MobileUIConfig.XmlConfigListener() {
            @Override
            public void onSuccess() {
                refreshView();
                addView(mobileView);
            }
        });
    }});
    // Tapping re2_onekey_tv0 adds homeView back.
    MobileUIConfig.AuthRegisterXmlConfigMap.put(ResourceUtil2.getViewId(getContext(), "re2_onekey_tv0"),new HashMap<String, MobileUIConfig.XmlConfigListener>() {{
        put("", new MobileUIConfig.XmlConfigListener() {
            @Override
            public void onSuccess() {
                addView(homeView);
            }
        });
    }});

    // Per-cgi overrides run last, so chenzong_dwelst replaces the LogBtnText set above.
    switch (cgi) {
        case "chenzong_dwelst":
            MobileUIConfig.NavTextColor = 0xFF5A3336;
            MobileUIConfig.setWebNavColor = 0xFFEDB46F;
            MobileUIConfig.NumberColor = 0xFF5A3336;
            MobileUIConfig.LogBtnTextColor = 0xFF5A3336;
            MobileUIConfig.LogBtnBackgroundPath = "mb_bind_self";
            MobileUIConfig.AppPrivacyColorSec = 0xFFEDB46F;


            MobileUIConfig.LogBtnText = "一键绑定本机号";

            break;
        case "chenzong_spaceagent":
            MobileUIConfig.NavTextColor = 0xFF242424;
            MobileUIConfig.NumberColor = 0xFF242424;
            MobileUIConfig.LogBtnTextColor = Color.WHITE;
            MobileUIConfig.LogBtnBackgroundPath = "rectangle2";
            MobileUIConfig.AppPrivacyColorSec = 0xFF9F61E1;
            break;
        default:
            MobileUIConfig.NavTextColor = 0xFF6D4C19;
            MobileUIConfig.setWebNavColor = 0xFFFFE66A;
            MobileUIConfig.NumberColor = 0xFF6D4C19;
            MobileUIConfig.LogBtnTextColor = 0xFF6D4C19;
            MobileUIConfig.LogBtnBackgroundPath = "mb_bind_self_nine";
            MobileUIConfig.AppPrivacyColorSec = 0xFFFFE66A;
    }
}

/**
 * Shared by both home buttons. Without wechatProtocolChecked it opens the dialog in home mode and
 * returns, so after agreeing the user must tap again to log in.
 */
private void startWeChatLogin() {
    if(!wechatProtocolChecked){
        protocolForWeChat = true;
        addView(protocolDialogView);
        return;
    }
    loginWithWeChat(homeView, true, null, false, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                @Override
                public void onSuccessful(BranelinSDKAccessToken token) {
                    onLoginSucceeded(token,4);
                }

                @Override
                public void onFailed(BranelinSDKError error) {
                    hideLoading();
                    ToastUtil.center("登录失败，请重试",getContext());
                    // As in visitor login, 5202 additionally shows toastView.
                    if (5202 == error.getDomainCode()) {
                        addView(toastView);
                    }

                }

                @Override
                public void onFailed(InternalError error) {

                }
            },
            true);
}

/**
 * Returns false when no verification is pending. Otherwise it clears needUserVerify first, so the
 * repeat login passes false and its success, handled by the same listener, is not intercepted
 * again. It then repeats mobile-auth login with the phone number and authCode from
 * getUserVerifyResult. checkProtocol true sends pinCode null, serverPin false and cacheData true;
 * false sends "1234", serverPin true and cacheData false.
 */
private boolean interceptVerifyLogin(BranelinSDKAccessToken token,InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener,View view,boolean checkProtocol){
    if(needUserVerify){
        needUserVerify = false;
        String authCode = token.getUserVerifyResult().getAuthCode();
        String uid = token.getUserVerifyResult().getUid();
        String phoneNum = token.getUserVerifyResult().getPhoneNum();
        // An empty uid first asks for a code through TestNoticePopup and passes it as smsCode,
        // which needs getContext() to be an Activity; a non-empty uid repeats the login at once
        // with smsCode null.
        if(TextUtils.isEmpty(uid)){
            new TestNoticePopup((Activity) getContext(), new TestNoticePopup.OnConfirmListener() {
                @Override
                public void onConfirm(String confirmCode) {
                    loginWithMobileAuth(view, phoneNum,checkProtocol?null:"1234", !checkProtocol,checkProtocol, true, confirmCode,
                            needUserVerify, authCode, listener,true);
                }
            }).show();
        }else{
            loginWithMobileAuth(view, phoneNum,checkProtocol?null:"1234", !checkProtocol,checkProtocol, true, null,
                    needUserVerify, authCode, listener,true);
        }
        // true tells the caller a second login is running, so it must not finish here.
        return true;
    }
    return false;
}

/**
 * All three login overrides call super first and then show the loading overlay only under isWoJv;
 * the callers' failure handlers call hideLoading to undo it.
 */
@Override
public void loginWithMobileAuth(View originView, String phoneNum, String pinCode, boolean serverPin, boolean cacheData, boolean checkProtocol, String smsCode, boolean needUserVerify, String authCode, InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener,boolean autoHandleError) {
    super.loginWithMobileAuth(originView, phoneNum, pinCode, serverPin, cacheData, checkProtocol, smsCode, needUserVerify, authCode, listener, autoHandleError);
    if(isWoJv()) {
        showLoading();
    }
}

@Override
public void loginWithWeChat(View originView, boolean cacheData, String code, boolean useTest, String code1, InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener,boolean autoHandleError) {
    super.loginWithWeChat(originView, cacheData, code, useTest, code1, listener, autoHandleError);
    if(isWoJv()) {
        showLoading();
    }
}

@Override
public void loginWithVisitor(View originView, boolean cacheData, String code, InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener,boolean autoHandleError) {
    super.loginWithVisitor(originView, cacheData, code, listener, autoHandleError);
    if(isWoJv()) {
        showLoading();
    }
}

@Override
public String uiType() {
    return "reLogin$1";
}

/**
 * Calls updateAccessToken(null), stores the listener, applies switch-mode view settings and runs
 * verifyToken. On success the caller is notified before clearViewContent nulls loginListener. On a
 * BranelinSDKError or TOKEN_NULL the home page is shown, and under isWoJv clicking
 * wechatLoginLayout sends onClick into mobile-auth login.
 */
@Override
public void autoLoginTouristWithUI(CommonListener<BranelinSDKAccessToken, BranelinSDKError> listener) {
    updateAccessToken(null);
    this.loginListener = listener;
    refreshView();
    verifyToken(new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
        @Override
        public void onSuccessful(BranelinSDKAccessToken accessToken) {
            if (loginListener != null) {
                loginListener.success(accessToken);
            }
            BranelinSDKEvents.logCustomEvent("game_account_login_client", new HashMap() {{
                // The qualified name is needed because the callback parameter shadows the
                // accessToken field.
                put("account_type", UIReLogin$1.this.accessToken.getAccount_type());
            }});
            clearViewContent();
            // Starts after clearViewContent; success calls updateAccessToken(null) again, failure
            // does nothing.
            BranelinSDKLoginManager.getInstance().linkAccountInfo(getContext(), new BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>>() {
                @Override
                public void failure(BranelinSDKError error) {
                }

                @Override
                public void success(List<BranelinSDKThirdPartyAccount> result) {
                    updateAccessToken(null);
                }
            });
        }

        @Override
        public void onFailed(BranelinSDKError error) {
            addView(homeView);
            if(isWoJv()){
                wechatLoginLayout.performClick();
            }
            BranelinSDKEvents.logCustomEvent("show_view_login",null);
        }

        @Override
        public void onFailed(InternalError error) {
            // Other internal errors add no page.
            if (error == InternalError.TOKEN_NULL) {
                addView(homeView);
                if(isWoJv()){
                    wechatLoginLayout.performClick();
                }
                BranelinSDKEvents.logCustomEvent("show_view_login",null);
            }
        }
    });
}

/**
 * Acts only in switch mode, when switchListener is set. It shows backButton and the "切换账号" title
 * and hides the home icon and the visitor entry. Under chenzong_spaceagent it also hides
 * switchLayout and sizes homeContainer to 315 x 230 dp. With no switchListener it restores
 * nothing.
 */
@Override
public void refreshView() {
    if (null != switchListener) {
        backButton.setVisibility(View.VISIBLE);
        homeIconView.setVisibility(View.GONE);
        loginTypeText.setVisibility(View.VISIBLE);
        loginTypeText.setText("切换账号");
        visitorLoginText.setVisibility(View.GONE);
        if(chenzong_spaceagent()){
            switchLayout.setVisibility(View.GONE);
            // The cast assumes homeContainer's parent is a RelativeLayout; both sizes are
            // converted from dp to pixels.
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) homeContainer.getLayoutParams();
            layoutParams.width = ViewUtil.dp2px(getContext(), 315);
            layoutParams.height = ViewUtil.dp2px(getContext(), 230);
            homeContainer.setLayoutParams(layoutParams);
        }
    }
}

/**
 * Set by autoLoginTouristWithUI, cleared by clearViewContent.
 */
private CommonListener<BranelinSDKAccessToken, BranelinSDKError> loginListener;

/**
 * Non-null marks switch mode, which refreshView, onLoginSucceeded and the back button all check.
 */
private CommonListener<BranelinSDKAccessToken, Object> switchListener;
/**
 * Timer from onAuthCodeSent; clearViewContent cancels it and sets it to null.
 */
private CountDownTimer countDownTimer;
/**
 * switchListener wins when both are set, so only one listener is notified. The toast follows the
 * callback in switch mode and comes before it otherwise, and clearViewContent then drops both
 * listeners.
 */
private void onLoginSucceeded(BranelinSDKAccessToken accessToken, int loginType) {
    if (switchListener != null) {
        switchListener.success(accessToken);
        ToastUtil.center("切换成功",getContext());
    } else if (loginListener != null) {
        ToastUtil.center("登录成功",getContext());
        loginListener.success(accessToken);
    }
    clearViewContent();
}

/**
 * switchListener must be set before refreshView, which checks it to enter switch mode.
 */
@Override
public void showSwitchAccountView(CommonListener<BranelinSDKAccessToken, Object> listener) {
        this.switchListener = listener;
        refreshView();
        addView(homeView);
}

/**
 * Shared reset for success, close and back. Emptying the inputs fires their watchers, which
 * disables the login button and blanks the digit boxes. Resetting the label to "重新发送" lets the
 * next send tap request a code, and both listeners and all overlays are dropped.
 */
@Override
public void clearViewContent() {
        if(countDownTimer != null){
            countDownTimer.cancel();
            countDownTimer = null;
        }
        phoneEditText.setText("");
        authCodeEditText.setText("");
        phoneDisplayText.setText("");
        sendCodeText.setText("重新发送");
        loginListener = null;
        switchListener = null;
        // removeLoadingView is inherited; hideLoading below also stops this class's animation and
        // removes loadingView.
        removeLoadingView();
        removeView(mobileView);
        removeView(authCodeView);
        removeView(homeView);
        removeView(toastView);
        removeView(protocolDialogView);
        hideLoading();
        int style = 0;
        switch (cgi){
            case "chenzong_dwelst":
                style = 0;
                break;
            case "chenzong_spaceagent":
                style = 1;
                break;
            default:
        }
        // Same style rule as onAuthCodeSent, so the label colour matches the cgi.
        sendCodeText.setTextColor(style == 0 ? 0xFFD98C2E : 0xFF9F61E1);
}

/**
 * Home button; autoLoginTouristWithUI also clicks it in code under isWoJv.
 */
LinearLayout wechatLoginLayout;
ImageView wechatIcon;
TextView wechatLoginText;
ImageView mobileLoginIcon;
private View mobileView;
private Button mobileLoginButton;
private ImageView mobileProtocolCheckbox;
private EditText phoneEditText;
private View authCodeView;
private TextView sendCodeText;
private TextView phoneDisplayText;
private EditText authCodeEditText;
private TextView authCodeDigit1;
private TextView authCodeDigit2;
private TextView authCodeDigit3;
private TextView authCodeDigit4;
/**
 * The four digit boxes in display order, indexed by the auth-code watcher.
 */
private TextView[] authCodeDigits;
private View homeView;
RelativeLayout homeContainer;
private TextView visitorLoginText;
private ImageView backButton;
private ImageView homeIconView;
private TextView loginTypeText;
private View protocolDialogView;
private TextView toastMessage;
private Button toastConfirmButton;
private View toastView;
LinearLayout switchLayout;
private ImageView wechatProtocolCheckbox;
/**
 * Gate for WeChat and visitor login, set by the home checkbox or by the dialog's agree button in
 * home mode.
 */
private boolean wechatProtocolChecked;
/**
 * Gate for requesting a code, set by the mobile page checkbox or by the dialog's agree button in
 * mobile mode.
 */
private boolean mobileProtocolChecked;
/**
 * Set before a mobile-auth login that may need verification; interceptVerifyLogin consumes and
 * clears it.
 */
private boolean needUserVerify;
// Whether the protocol dialog was opened from the home page (true) or the mobile page (false)
boolean protocolForWeChat = true;

/**
 * Inflates the home, mobile, auth-code, protocol dialog and toast views and wires their clicks to
 * onClick. It also attaches the phone and auth-code TextWatchers, then applies the per-cgi styling
 * and clickable protocol texts.
 */
@Override
public void initView() {
        homeView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_relogin2_home"), null);
        // The same relogin2_home_ll0 view gets the listener here and is kept as wechatLoginLayout
        // on the next line.
        homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_ll0")).setOnClickListener(this::onClick);
        wechatLoginLayout = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_ll0"));
        wechatIcon = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_honm_wechat_icon"));
        wechatLoginText = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_tv_wechat_login"));
        homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_iv1")).setOnClickListener(this::onClick);
        mobileLoginIcon = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_iv1"));
        visitorLoginText = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_tv0"));
        visitorLoginText.setOnClickListener(this::onClick);
        homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_ll4")).setOnClickListener(this::onClick);
        // Home and mobile layouts reuse the id in_re2_protocol_iv0; each lookup is scoped to its
        // own inflated view, so these are two separate checkboxes.
        wechatProtocolCheckbox = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "in_re2_protocol_iv0"));
        // Passes the current flag to readProtocol and stores its result, so the flag follows each
        // tap.
        wechatProtocolCheckbox.setOnClickListener(v -> {
            wechatProtocolChecked = readProtocol(wechatProtocolChecked,wechatProtocolCheckbox,ResourceUtil2.getDrawableId(getContext(), "relogin2_weixuan"), ResourceUtil2.getDrawableId(getContext(), "relogin2_xuanzhong"));
        });
        // Spanned in the cgi switch below and set on both protocol TextViews at the end; offsets
        // 10–16 and 17–23 cover the two bracketed titles (the first 《 is character 10), so editing
        // this text means recounting them.
        SpannableString spannableString1 = new SpannableString("登录/注册即表示同意《用户协议》和《隐私政策》");
        backButton = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_home_iv2"));
        backButton.setOnClickListener(this::onClick);
        homeIconView = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_iv0"));
        loginTypeText = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_tv1"));
        switchLayout = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_ll1"));
        homeContainer = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "relogin2_home_rl1"));
        mobileView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_relogin2_mobile"), null);
        mobileProtocolCheckbox = mobileView.findViewById(ResourceUtil2.getViewId(getContext(), "in_re2_protocol_iv0"));
        mobileProtocolCheckbox.setOnClickListener(v -> {
            mobileProtocolChecked = readProtocol(mobileProtocolChecked,mobileProtocolCheckbox,ResourceUtil2.getDrawableId(getContext(), "relogin2_weixuan"), ResourceUtil2.getDrawableId(getContext(), "relogin2_xuanzhong"));
        });
        mobileLoginButton = mobileView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_btn0"));
        mobileLoginButton.setOnClickListener(this::onClick);
        // Disabled with white text until the phone watcher sees 11 characters; its starting
        // background is chosen per cgi later in initView.
        mobileLoginButton.setEnabled(false);
        mobileLoginButton.setTextColor(Color.WHITE);
        phoneEditText = mobileView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_et0"));
        Drawable drawable = getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "phone"));
        // setBounds takes pixels: left is a raw 15 while right and bottom are 20 dp converted, so
        // the icon is 20 dp minus 15 px wide.
        drawable.setBounds(15, 0, ViewUtil.dp2px(getContext(), 20), ViewUtil.dp2px(getContext(), 20));//设置显示的位置
        phoneEditText.setCompoundDrawables(drawable, null, null, null);
        phoneEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only the trimmed length is checked; exactly 11 enables the button with
                // cgi-specific colours, and any other length disables it with the unclickable
                // background.
                if(phoneEditText.getText().toString().trim().length()==11){
                    mobileLoginButton.setEnabled(true);
                    switch (cgi) {
                        case "chenzong_dwelst":
                            mobileLoginButton.setTextColor(0xFF5A3336);
                            mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "mb_bind_self")));
                            break;
                        case "chenzong_spaceagent":
                            mobileLoginButton.setTextColor(Color.WHITE);
                            mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "rectangle2")));
                            break;
                        default:
                            mobileLoginButton.setTextColor(0xFF6D4C19);
                            mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "mb_bind_self_nine")));
                    }
                }else{
                    mobileLoginButton.setEnabled(false);
                    mobileLoginButton.setTextColor(Color.WHITE);
                    switch (cgi) {
                        case "chenzong_dwelst":
                        case "chenzong_spaceagent":
                            mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_phone_unclick")));
                            break;
                        default:
                            mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "phone_unclick_nine")));
                    }
                }
            }
        });
        mobileView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_mb_iv1")).setOnClickListener(this::onClick);
        authCodeView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_auth_code"), null);
        authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "iv_authcode_back")).setOnClickListener(this::onClick);
        authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "iv_mobile_auth_close2")).setOnClickListener(this::onClick);
        authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "auth_code_in_kefu")).setOnClickListener(this::onClick);
        sendCodeText = authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "tv_send3"));
        sendCodeText.setOnClickListener(this::onClick);
        phoneDisplayText = authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "tv_send2"));
        authCodeEditText = authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "et_authcode"));
        authCodeDigit1 = authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "tv_authcode1"));
        authCodeDigit2 = authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "tv_authcode2"));
        authCodeDigit3 = authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "tv_authcode3"));
        authCodeDigit4 = authCodeView.findViewById(ResourceUtil2.getViewId(getContext(), "tv_authcode4"));
        authCodeDigits = new TextView[]{authCodeDigit1, authCodeDigit2, authCodeDigit3, authCodeDigit4};
        authCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {

                // Padding with five spaces keeps at least four entries in list1 for any input,
                // including empty. A blank first entry is dropped, which covers a leading empty
                // string from split(""). Example: "12" fills the boxes with "1", "2", " ", " " and
                // builds code "12  ".
                String[] codes = (editable + "     ").split("");
                List<String> list1 = new ArrayList<String>(Arrays.asList(codes));
                if(StringUtil.isBlank(list1.get(0))){
                    list1.remove(0);
                }
                String code = "";
                for (int i = 0; i < 4; i++) {
                    authCodeDigits[i].setText(list1.get(i));
                    authCodeDigits[i].setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_authcode_nochose")));
                    code += authCodeDigits[i].getText().toString();
                }
                // Box 0 always gets the active background, and each filled box among the first
                // three lights itself and the next. The filled boxes plus one more are lit; for
                // example, "12" lights boxes 0, 1 and 2.
                for (int i = 0; i < 3; i++) {
                    authCodeDigits[0].setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_authcode_bg")));
                    if (!StringUtil.isBlank(authCodeDigits[i].getText().toString())) {
                        authCodeDigits[i].setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_authcode_bg")));
                        authCodeDigits[i + 1].setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_authcode_bg")));
                    }
                }
                // A non-blank fourth box starts login with the number from phoneDisplayText minus
                // its spaces and the four-character code as pinCode, with serverPin true and
                // cacheData false.
                if (!StringUtil.isBlank(authCodeDigit4.getText().toString())) {
                    ViewUtil.hideKeyboard(getContext(), authCodeView);
                    needUserVerify = isWoJv()&&ActiveCodeManager.getInstance().isNeedUserVerify();
                    loginWithMobileAuth(authCodeView, phoneDisplayText.getText().toString().replaceAll(" ", ""),
                            code,true, false
                            , true, null,
                            needUserVerify, null, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                                @Override
                                public void onSuccessful(BranelinSDKAccessToken token) {
                                    // false selects the typed-code argument set for any repeat
                                    // login in interceptVerifyLogin.
                                    if(interceptVerifyLogin(token,this,authCodeView,false)){
                                        return;
                                    }
                                    onLoginSucceeded(token,0);
                                }

                                @Override
                                public void onFailed(BranelinSDKError error) {
                                    hideLoading();
                                    // No retry toast here; only 5202 adds toastView.
                                    if (5202 == error.getDomainCode()) {
                                        addView(toastView);
                                    }
                                }

                                @Override
                                public void onFailed(InternalError error) {

                                }
                            },true);
                }
            }
        });
        // Spanned below at 14–20 and 22–28, the positions of its two bracketed titles.
        protocolDialogView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "dialog_re2_protocol"), null);
        SpannableString spannableString3 = new SpannableString("根据平台相关协议规定，需同意《用户协议》以及《隐私条款》");
        protocolDialogView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_dia_pro_btn0")).setOnClickListener(this::onClick);
        protocolDialogView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_dia_pro_btn1")).setOnClickListener(this::onClick);
        toastView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_toast"), null);
        toastMessage = toastView.findViewById(ResourceUtil2.getViewId(getContext(), "toast_tv0"));
        // The message is fixed here; toastView is added only for error domain code 5202.
        toastMessage.setText("您登录的账号已被封，请用另一个账号进行登录");
        toastConfirmButton = toastView.findViewById(ResourceUtil2.getViewId(getContext(), "toast_btn0"));
        // toast_btn1 is hidden, leaving only the confirm button, which onClick maps to removing
        // toastView.
        toastView.findViewById(ResourceUtil2.getViewId(getContext(), "toast_btn1")).setVisibility(View.GONE);
        toastConfirmButton.setOnClickListener(this::onClick);
        toastConfirmButton.setText("确定");
                // Per-cgi setup: span colours and the starting login-button background.
                // chenzong_dwelst also hides the visitor entry and builds the loading animation;
                // chenzong_spaceagent restyles the home page so ll0 reads as the mobile entry.
                switch (cgi){
        case "chenzong_dwelst":
            visitorLoginText.setVisibility(View.GONE);
            // updateDrawState is overridden without calling super, which removes the underline and
            // the default link colour; the ForegroundColorSpans below supply the colour.
            spannableString1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUserProtocol(0, 0xFFEDB46F);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyProtocol(0, 0xFFEDB46F);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ForegroundColorSpan(0xFFEDB46F), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ForegroundColorSpan(0xFFEDB46F), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUserProtocol(0, 0xFFEDB46F);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyProtocol(0, 0xFFEDB46F);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ForegroundColorSpan(0xFFEDB46F), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ForegroundColorSpan(0xFFEDB46F), 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_phone_unclick")));
            // Only this branch builds loadingView and loadingAnimation; for other cgi values they
            // stay null, which is why showLoading and hideLoading check the animation.
            loadingView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_custom_loading"), null);
            loadingImage = loadingView.findViewById(ResourceUtil2.getViewId(getContext(), "iv_loading_custom"));
            loadingAnimation = new AnimationDrawable();
            // Frames loading_0 through loading_49 are looked up by name: 50 frames at 100 ms make
            // a 5-second loop, which setOneShot(false) repeats.
            for (int i = 0; i <= 49; i++) {
                int id = getContext().getResources().getIdentifier("loading_"+i, "drawable",getContext().getPackageName());
                Drawable drawableLoading = getContext().getResources().getDrawable(id);
                loadingAnimation.addFrame(drawableLoading, 100);
            }
            loadingAnimation.setOneShot(false);
            loadingImage.setImageDrawable(loadingAnimation);
            break;
        case "chenzong_spaceagent":
            spannableString1.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openUserProtocol(0, 0xFF9F61E1);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 10, 16,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openPrivacyProtocol(0, 0xFF9F61E1);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 17, 23,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ForegroundColorSpan(0xFF9F61E1), 10, 16,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ForegroundColorSpan(0xFF9F61E1), 17, 23,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openUserProtocol(0, 0xFF9F61E1);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 14, 20,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            openPrivacyProtocol(0, 0xFF9F61E1);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            ds.setUnderlineText(false);
                        }
                    }, 22, 28,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ForegroundColorSpan(0xFF9F61E1), 14, 20,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ForegroundColorSpan(0xFF9F61E1), 22, 28,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            homeIconView.setVisibility(View.GONE);
            loginTypeText.setVisibility(View.VISIBLE);
            loginTypeText.setVisibility(View.VISIBLE);
            loginTypeText.setText("登录账号");
            wechatLoginLayout.setBackgroundResource(ResourceUtil2.getDrawableId(getContext(), "rectangle2"));
            wechatIcon.setVisibility(View.GONE);
            wechatLoginText.setText("手机号码登录");
            wechatLoginText.setTextColor(0xFF242424);
            mobileLoginIcon.setVisibility(View.GONE);
            // setMarginStart exists from API 17 (JELLY_BEAN_MR1); older devices keep the layout's
            // margin.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) visitorLoginText.getLayoutParams();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                layoutParams.setMarginStart(0);
            }
            visitorLoginText.setLayoutParams(layoutParams);
            mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "phone_unclick_nine")));
        break;
        default:
            spannableString1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUserProtocol(0, 0xFFFFE66A);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyProtocol(0, 0xFFFFE66A);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ForegroundColorSpan(0xFFFFE66A), 10, 16, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString1.setSpan(new ForegroundColorSpan(0xFFFFE66A), 17, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openUserProtocol(0, 0xFFFFE66A);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                    openPrivacyProtocol(0, 0xFFFFE66A);
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    ds.setUnderlineText(false);
                }
            }, 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // In this branch the dialog text uses 0xFFF4C13F, while the home and mobile protocol
            // texts use 0xFFFFE66A.
            spannableString3.setSpan(new ForegroundColorSpan(0xFFF4C13F), 14, 20, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            spannableString3.setSpan(new ForegroundColorSpan(0xFFF4C13F), 22, 28, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "phone_unclick_nine")));
    }
    // spannableString1 goes on both the home and mobile protocol TextViews; LinkMovementMethod is
    // what lets the ClickableSpans receive taps.
    TextView wechatProtocolTextView = homeView.findViewById(ResourceUtil2.getViewId(getContext(), "in_re2_protocol_tv0"));
    wechatProtocolTextView.setText(spannableString1);
    wechatProtocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
    TextView protocolMessage = protocolDialogView.findViewById(ResourceUtil2.getViewId(getContext(), "re2_dia_pro_tv0"));
    protocolMessage.setText(spannableString3);
    protocolMessage.setMovementMethod(LinkMovementMethod.getInstance());
    TextView mobileProtocolTextView = mobileView.findViewById(ResourceUtil2.getViewId(getContext(), "in_re2_protocol_tv0"));
    mobileProtocolTextView.setText(spannableString1);
    mobileProtocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
}

ImageView loadingImage;
AnimationDrawable loadingAnimation;
View loadingView;
/**
 * Calls removeLoadingView first, then starts the animation when one was built and adds
 * loadingView; the login overrides call it under isWoJv.
 */
void showLoading(){
    removeLoadingView();
    if(loadingAnimation != null) {
        loadingAnimation.start();
    }
    addView(loadingView);
}
/**
 * Stops the animation when one was built and removes loadingView; called from failure handlers and
 * clearViewContent.
 */
void hideLoading(){
    if(loadingAnimation != null) {
        loadingAnimation.stop();
    }
    removeView(loadingView);
}
}
