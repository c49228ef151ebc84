/*
 * Account-center screen for copying IDs, binding a phone or WeChat, switching and deleting, built
 * by adding and removing child panels on itself. A bind click runs login with isSwitch true, and
 * handleAccessToken then either binds at once when the returned uid is blank or runs the archive
 * check in verifyAccount, whose answer returns through showArchive. loginType picks the path in
 * login and bindAccount, while authCode, phoneNumber and uid carry data between these callbacks.
 * One shared toast dialog serves many prompts, and its confirm button acts on whatever text the
 * toast shows.
 */
package com.ui.core.login;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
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
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.authcore.info.LinkResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.gameterm.TermManager;
import com.branelin.sdk.login.mobile.MobileUIConfig;
import com.branelin.sdk.login.wechat.WeChatLoginManager;
import com.ui.core.AccountCenterListener;
import com.ui.core.CommonListener;
import com.ui.core.archive.ArchiveDialog;
import com.ui.core.archive.ArchiveLoader;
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
 * Handles every click itself in onClick; the login, link, delete, loading and protocol helpers it
 * calls come from CommonLoginView.
 */
@Deprecated
public class UIAccountCenter extends CommonLoginView implements View.OnClickListener{

    /**
     * Set only after account info loads in showAccountCenter, and cleared by clearViewContent;
     * every use here checks it for null first.
     */
    private AccountCenterListener listener;

    private View homeView;

    private TextView accountIdText;

    private TextView bindMobileText;

    private TextView bindWeChatText;

    private View mobileView;

    private Button mobileLoginButton;


    private EditText phoneEdit;


    private View authCodeView;

    private TextView phoneHintText;

    private TextView resendText;

    private EditText authCodeEdit;

    private TextView authCodeText1;

    private TextView authCodeText2;
    private TextView authCodeText3;
    private TextView authCodeText4;
    /**
     * The four code boxes in order, so the code watcher can fill and highlight them by index 0 to
     * 3.
     */
    private TextView[] authCodeTexts;


    /**
     * One dialog is reused for every result and confirmation. onClick tells the cases apart by
     * toastText's contents, so rewording a message can change what its buttons do.
     */
    private View toastView;

    private TextView toastText;

    private Button confirmButton;

    private Button cancelButton;

    /**
     * Auth code taken from the last token's verify result. It is passed back into login or
     * bindAccount after the archive check, and reset to null by clearViewContent.
     */
    private String authCode;

    /**
     * Number sent by the mobile login and bind calls. It comes from the token's verify result, or
     * from the code panel's spaced hint with its spaces removed.
     */
    private String phoneNumber;

    /**
     * Uid from the verify result; a blank value makes handleAccessToken bind straight away instead
     * of checking archives.
     */
    private String uid;

    /**
     * Branch selector for login and bindAccount. onClick and the code watcher set it to
     * "mb_oneKey", "mb_code" or "wechat", and clearViewContent puts back "mb_oneKey".
     */
    private String loginType = "mb_oneKey";

    /**
     * The four code boxes' texts joined together, rebuilt on every edit of the code field and
     * passed as the code to the mobile login and link calls.
     */
    private String authCodeInput;

    /**
     * While false, a send-code click shows the protocol dialog instead of requesting a code.
     */
    private boolean protocolChecked;

    private View protocolDialog;
    private ImageView protocolCheckBox;


    /**
     * Created on the first successful archive load and reused afterwards.
     */
    private ArchiveDialog archiveView;

    /**
     * Resend countdown, cancelled and cleared by clearViewContent.
     */
    private CountDownTimer timer;

    RelativeLayout homeLayout;
    RelativeLayout.LayoutParams homeLayoutParams;
    LinearLayout weChatRow;

    /**
     * Created on the first switch and kept for later switches.
     */
    private UIReLogin reLoginView;


    public UIAccountCenter(Context context) {
        super(context);
    }

    /**
     * Hands the current state and the unticked and ticked drawable ids to readProtocol, and stores
     * its return value as the new state.
     */
    private void toggleProtocol(View view) {
        protocolChecked = readProtocol(protocolChecked, protocolCheckBox,
                ResourceUtil2.getDrawableId(getContext(), "relogin2_weixuan"),
                ResourceUtil2.getDrawableId(getContext(), "relogin2_xuanzhong"));
    }

    /**
     * With isSwitch true, this copies uid, authCode and phone number from the verify result, then
     * binds at once when uid is blank or checks archives first. With isSwitch false, which is the
     * login that showArchive starts after a "switch" answer, it reports the token to the listener
     * as a switch and resets the screen.
     */
    private void handleAccessToken(BranelinSDKAccessToken info, boolean isSwitch) {
        if (isSwitch) {
            uid = info.getUserVerifyResult().getUid();
            authCode = info.getUserVerifyResult().getAuthCode();
            phoneNumber = info.getUserVerifyResult().getPhoneNum();
            if (StringUtil.isBlank(uid)) {
                bindAccount(this.authCode);
            } else {
                //是否进行存档校验
                verifyAccount();
            }
        } else {
            if (listener != null) {
                listener.switchSuccess(info);
            }
            clearViewContent();
        }
    }

    /**
     * Links the method in loginType to the current account, using the given auth code. Both
     * success branches show the toast with only a confirm button, and because "绑定成功" is one of the
     * texts onClick resets on, confirming closes the screen. Domain codes 5007 and 5008 each put a
     * fixed message in the toast. Other codes show nothing on the WeChat path, and on the one-key
     * path they send the user back to manual phone entry.
     */
    private void bindAccount(final String authCode) {
        switch (loginType) {
            case "mb_code":
            case "mb_oneKey":
                linkWithMobile(null, phoneNumber, authCodeInput,
                        "mb_oneKey".equals(loginType), true, authCode, new InnerListener<LinkResult, BranelinSDKError>() {
                            @Override
                            public void onSuccessful(LinkResult result) {
                                if (listener != null) {
                                    listener.linkSuccess();
                                }
                                toastText.setText("绑定成功");
                                confirmButton.setText("确定");
                                cancelButton.setVisibility(GONE);
                                addView(toastView);
                            }

                            @Override
                            public void onFailed(InternalError error) {

                            }

                            @Override
                            public void onFailed(BranelinSDKError error) {
                                // The SDK error first goes through handleAuthMobileError, which
                                // answers through this inner listener.
                                handleAuthMobileError(error, new InnerListener<Object, BranelinSDKError>() {
                                    @Override
                                    public void onSuccessful(Object info) {

                                    }

                                    @Override
                                    public void onFailed(InternalError error) {
                                        // Only MOBILE_AUTH_ERROR is acted on: a hint toast appears
                                        // and the phone-entry panel opens, so the number can be
                                        // bound by a typed code instead.
                                        if (error == InternalError.MOBILE_AUTH_ERROR) {
                                            ToastUtil.center("绑定失败，请用其他方式绑定", getContext());
                                            addView(mobileView);
                                        }
                                    }

                                    @Override
                                    public void onFailed(BranelinSDKError error) {
                                        if (error.getDomainCode() == 5007) {
                                            toastText.setText("您绑定的账号已被封，请用另一个账号进行绑定。");
                                        } else if (error.getDomainCode() == 5008) {
                                            toastText.setText("该存档绑定次数已超过上限，如需帮助，请联系客服。");
                                        } else {
                                            // Any code other than 5007 or 5008 returns early, so
                                            // the toast is never shown; only the one-key path
                                            // reopens phone entry.
                                            if ("mb_oneKey".equals(loginType)) {
                                                ToastUtil.center("绑定失败，请用其他方式绑定", getContext());
                                                addView(mobileView);
                                            }
                                            return;
                                        }
                                        // Reached only for 5007 or 5008, after the matching
                                        // message has been set.
                                        confirmButton.setText("确定");
                                        cancelButton.setVisibility(GONE);
                                        addView(toastView);
                                    }
                                });
                            }
                        }, true);
                break;
            case "wechat":
                linkWithWeChat(null, true, authCode, new InnerListener<LinkResult, BranelinSDKError>() {
                    @Override
                    public void onSuccessful(LinkResult result) {
                        if (listener != null) {
                            listener.linkSuccess();
                        }
                        toastText.setText("绑定成功");
                        cancelButton.setVisibility(GONE);
                        confirmButton.setText("确定");
                        addView(toastView);
                    }

                    @Override
                    public void onFailed(InternalError error) {

                    }

                    @Override
                    public void onFailed(BranelinSDKError error) {
                        // The same two codes as the mobile path; any other WeChat error returns
                        // without changing the screen.
                        if (error.getDomainCode() == 5007) {
                            toastText.setText("您绑定的账号已被封，请用另一个账号进行绑定。");
                        } else if (error.getDomainCode() == 5008) {
                            toastText.setText("该存档绑定次数已超过上限，如需帮助，请联系客服。");
                        } else {
                            return;
                        }
                        confirmButton.setText("确定");
                        cancelButton.setVisibility(GONE);
                        addView(toastView);
                    }
                }, true);
                break;
        }
    }

    /**
     * Signs in through the path in loginType and passes isSwitch and authCode on. Each success
     * first removes all five panels, then hands the token to handleAccessToken. The bind buttons
     * and the code field call it with true and null; the archive "switch" answer calls it with
     * false and the saved authCode.
     */
    private void login(final boolean isSwitch, final String authCode) {
        switch (loginType) {
            // Here loginType is "mb_code", so the two computed flags below are true and false.
            case "mb_code":
                //使用验证码登录
                loginWithMobileAuth(null, phoneNumber, authCodeInput,
                        !"mb_oneKey".equals(loginType), "mb_oneKey".equals(loginType),
                        false, null,
                        isSwitch, authCode, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                            @Override
                            public void onSuccessful(BranelinSDKAccessToken info) {
                                removeView(homeView);
                                removeView(mobileView);
                                removeView(authCodeView);
                                removeView(toastView);
                                removeView(protocolDialog);
                                handleAccessToken(info, isSwitch);
                            }

                            @Override
                            public void onFailed(InternalError error) {

                            }

                            @Override
                            public void onFailed(BranelinSDKError error) {
                                handleAuthMobileError(error, new InnerListener<Object, BranelinSDKError>() {
                                    @Override
                                    public void onSuccessful(Object info) {

                                    }

                                    @Override
                                    public void onFailed(InternalError error) {
                                        if (error == InternalError.MOBILE_AUTH_ERROR) {
                                            ToastUtil.center("绑定失败，请用其他方式绑定", getContext());
                                            addView(mobileView);
                                        }
                                    }

                                    @Override
                                    public void onFailed(BranelinSDKError error) {
                                        // Code 5202 puts its message in the toast with only the
                                        // confirm button visible. That text matches no branch in
                                        // onClick, so confirming just closes the toast.
                                        if (error.getDomainCode() == 5202) {
                                            toastText.setText("您登录的账号已被封，请用另一个账号进行登录");
                                            cancelButton.setVisibility(GONE);
                                            cancelButton.setText("取消");
                                            confirmButton.setText("确定");
                                            addView(toastView);
                                        } else if ("mb_oneKey".equals(loginType)) {
                                            ToastUtil.center("绑定失败，请用其他方式绑定", getContext());
                                            addView(mobileView);
                                        }
                                    }
                                });

                            }
                        }, true);
                break;

            // Here loginType is "mb_oneKey", so the flags are false and true. When reached from
            // the phone bind button, configMobileUI has already set up the one-key page.
            case "mb_oneKey":
                //使用一键秒登接口登录
                loginWithMobileAuth(null, phoneNumber, authCodeInput,
                        !"mb_oneKey".equals(loginType), "mb_oneKey".equals(loginType),
                        false, null,
                        isSwitch, authCode, new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
                            @Override
                            public void onSuccessful(BranelinSDKAccessToken info) {
                                removeView(homeView);
                                removeView(mobileView);
                                removeView(authCodeView);
                                removeView(toastView);
                                removeView(protocolDialog);
                                handleAccessToken(info, isSwitch);
                            }

                            @Override
                            public void onFailed(InternalError error) {

                            }

                            @Override
                            public void onFailed(BranelinSDKError error) {
                                handleAuthMobileError(error, new InnerListener<Object, BranelinSDKError>() {
                                    @Override
                                    public void onSuccessful(Object info) {

                                    }

                                    @Override
                                    public void onFailed(InternalError error) {
                                        if (error == InternalError.MOBILE_AUTH_ERROR) {
                                            ToastUtil.center("绑定失败，请用其他方式绑定", getContext());
                                            addView(mobileView);
                                        }
                                    }

                                    @Override
                                    public void onFailed(BranelinSDKError error) {
                                        // Same handling as the code branch: 5202 shows the toast,
                                        // and any other error on this one-key path reopens manual
                                        // phone entry.
                                        if (error.getDomainCode() == 5202) {
                                            toastText.setText("您登录的账号已被封，请用另一个账号进行登录");
                                            cancelButton.setVisibility(GONE);
                                            cancelButton.setText("取消");
                                            confirmButton.setText("确定");
                                            addView(toastView);
                                        } else if ("mb_oneKey".equals(loginType)) {
                                            ToastUtil.center("绑定失败，请用其他方式绑定", getContext());
                                            addView(mobileView);
                                        }
                                    }
                                });

                            }
                        }, true);
                break;

            // The WeChat path passes no phone number or code. On failure only 5202 is shown; other
            // errors leave the screen as it is.
            case "wechat":
                //使用微信接口登录
                loginWithWeChat(null, false, null, isSwitch, authCode, new InnerListener<BranelinSDKAccessToken,BranelinSDKError>(){
                    @Override
                    public void onSuccessful(BranelinSDKAccessToken info) {
                        removeView(homeView);
                        removeView(mobileView);
                        removeView(authCodeView);
                        removeView(toastView);
                        removeView(protocolDialog);
                        handleAccessToken(info, isSwitch);
                    }

                    @Override
                    public void onFailed(InternalError error) {

                    }

                    @Override
                    public void onFailed(BranelinSDKError error) {
                        if (error.getDomainCode() == 5202) {
                            toastText.setText("您登录的账号已被封，请用另一个账号进行登录");
                            confirmButton.setText("确定");
                            cancelButton.setVisibility(GONE);
                            addView(toastView);
                        }
                    }
                } ,true);
                break;
        }
    }

    /**
     * Starts the resend countdown on resendText, writes the typed number into phoneHintText with
     * spaces, and swaps the phone panel for the code panel. Example: "12345678901" becomes "123
     * 45678901" after the insert at 3, then "123 4567 8901" after the insert at 8. The code
     * watcher strips these spaces again to rebuild phoneNumber.
     */
    private void startResendCountdown() {
        timer = CountdownButtonUtil.createCountDownTimer(getContext(), resendText, "重新发送",
                0xff999999, 0xffd98c2e, 60);
        timer.start();

        StringBuilder phoneText = new StringBuilder(phoneEdit.getText().toString());
        phoneText.insert(3," ");
        phoneText.insert(8," ");
        phoneHintText.setText(phoneText.toString());

        removeView(mobileView);
        addView(authCodeView);
    }

    /**
     * Writes the one-key page's look into static MobileUIConfig fields, picks colors and
     * backgrounds by isWoJv(), and points the two agreement links at TermManager's URLs. It also
     * registers listeners for two views of the view_relogin2_onekey_custom layout. The fields are
     * static, so these values stay in place for anything that reads MobileUIConfig later.
     */
    private void configMobileUI() {
        MobileUIConfig.customUI = true;
        MobileUIConfig.NavText = "手机号码绑定";
        MobileUIConfig.NavTextColor = isWoJv() ? 0xff5A3336:0xff6D4C19;
        MobileUIConfig.WebNavTextSizeDp = 18;
        MobileUIConfig.NavReturnImgHeight = 20;
        MobileUIConfig.NavReturnImgWidth = 20;
        MobileUIConfig.NavReturnHidden = true;
        MobileUIConfig.setWebNavColor = isWoJv() ? 0xffEDB46F : 0xffffE66A;
        MobileUIConfig.webNavReturnImgPath = "chevron_left";

        MobileUIConfig.SloganTextColor = 0xff999999;
        MobileUIConfig.SloganOffsetY = 25;

        MobileUIConfig.NumberColor = isWoJv() ? 0xff5A3336:0xff6D4C19;
        MobileUIConfig.NumberSizeDp = 24;
        MobileUIConfig.NumFieldOffsetY = 47;

        MobileUIConfig.LogBtnText = "一键绑定本机号";
        MobileUIConfig.LogBtnTextColor = isWoJv() ? 0xff5A3336:0xff6D4C19;
        MobileUIConfig.LogBtnTextSizeDp = 15;
        MobileUIConfig.LogBtnHeight = 50;
        MobileUIConfig.LogBtnWidth = 270;
        MobileUIConfig.LogBtnOffsetY = 96;
        MobileUIConfig.LogBtnBackgroundPath = isWoJv() ? "mb_bind_self" : "mb_bind_self_nine";

        MobileUIConfig.PrivacyOffsetY = 226;
        MobileUIConfig.UncheckedImgPath = "weixuanzhong";
        MobileUIConfig.CheckedImgPath = "xuanzhong";
        MobileUIConfig.AppPrivacyColorFir = 0xff222222;
        MobileUIConfig.AppPrivacyColorSec = isWoJv() ? 0xffEDB46F : 0xffffE66A;
        MobileUIConfig.PrivacyBefore = "同意";
        MobileUIConfig.PrivacyTextSize = 12;
        MobileUIConfig.AppPrivacyOneFir = "《用户协议》";
        MobileUIConfig.AppPrivacyOneSec = TermManager.getInstance().getUserPolicyURL();
        MobileUIConfig.AppPrivacyTwoFir = "《隐私协议》";
        MobileUIConfig.AppPrivacyTwoSec = TermManager.getInstance().getPrivacyPolicyURL();
        MobileUIConfig.setPrivacyState = false;
        MobileUIConfig.PrivacyMargin = 10;

        MobileUIConfig.DialogWidth = 295;
        MobileUIConfig.DialogHeight = 315;

        /*自定义授权页面内视图*/
        MobileUIConfig.AuthRegisterXmlConfig = ResourceUtil2.getLayoutId(getContext(),"view_relogin2_onekey_custom");
        // Cleared first so that listeners from an earlier configuration are not kept next to these
        // two.
        MobileUIConfig.AuthRegisterXmlConfigMap.clear();
        // Each entry maps a view id to a one-entry map from text to listener. The re2_onekey_tv1
        // listener drops the home panel and opens manual phone entry.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(ResourceUtil2.getId(getContext(), "re2_onekey_tv1"), new HashMap<String, MobileUIConfig.XmlConfigListener>() {{
            put("其他手机号码绑定", new MobileUIConfig.XmlConfigListener() {
                @Override
                public void onSuccess() {
                    removeView(homeView);
                    addView(mobileView);
                }
            });
        }});
        // The re2_onekey_tv0 listener adds the home panel back.
        MobileUIConfig.AuthRegisterXmlConfigMap.put(ResourceUtil2.getId(getContext(), "re2_onekey_tv0"), new HashMap<String, MobileUIConfig.XmlConfigListener>() {{
            put("", new MobileUIConfig.XmlConfigListener() {
                @Override
                public void onSuccess() {
                    addView(homeView);
                }
            });
        }});

    }

    /**
     * Runs the archive check before a bind. When isWoJv() is true, it shows loading and passes uid
     * to listener.userVerify. Otherwise ArchiveLoader loads with the session token and authCode: a
     * failure becomes an "error-" string for showArchive plus a logged event, and a success opens
     * the archive dialog.
     */
    private void verifyAccount(){
        final boolean isWOJV = isWoJv();
        addLoadingView();
        if (isWOJV) {
            if (listener != null) {
                listener.userVerify(uid);
            }
        }else {
            ArchiveLoader.loadArchive(getContext(), accessToken.getSessionToken(), authCode, new BranelinSDKCallback<String>() {
                @Override
                public void failure(BranelinSDKError error) {
                    removeLoadingView();
                    // Client-side errors use the client message and all others the domain message.
                    // Example: a domain message "timeout" gives "error-timeout", and showArchive
                    // shows the retry prompt followed by "timeout".
                    String resultStr = "error-" + (error.getErrorDomain().equals("SDKErrorDomainSDKClient") ? error.getClientMessage() : error.getDomainMessage());
                    showArchive(resultStr, null);
                    // Logs the client or domain code that matches the domain check, together with
                    // the same message string.
                    BranelinSDKEvents.logCustomEvent("sp_getGameFileDigests_failed", new HashMap() {{
                        put("errorCode", error.getErrorDomain().equals("SDKErrorDomainSDKClient") ? error.getClientCode() : error.getDomainCode());
                        put("errorMsg", resultStr);
                    }});
                }

                @Override
                public void success(String result) {
                    removeLoadingView();
                    if (archiveView == null) {
                        archiveView = new ArchiveDialog(getContext());
                    }
                    // The dialog's answer goes to showArchive, which acts on "switch", "bind",
                    // "close" or text containing "error"; the failed callback does nothing.
                    archiveView.showArchive(result, new CommonListener<String, Object>() {
                        @Override
                        public void success(String info) {
                            showArchive(info, null);
                        }

                        @Override
                        public void failed(Object info) {

                        }
                    });
                }
            });
        }
    }

    /**
     * Hides the home panel and lets UIReLogin run the switch. A success tells the listener and
     * shows "切换成功", which onClick resets on when confirmed. A failure puts the home panel back.
     */
    private void switchAccount() {
        removeView(homeView);
        if (reLoginView == null) {
            reLoginView = new UIReLogin(getContext());
        }
        reLoginView.showSwitchAccountView(new CommonListener<BranelinSDKAccessToken, Object>() {
            @Override
            public void success(BranelinSDKAccessToken info) {
                if (listener != null) {
                    listener.switchSuccess(info);
                }
                toastText.setText("切换成功");
                cancelButton.setVisibility(GONE);
                confirmButton.setText("确定");
                addView(toastView);
            }

            @Override
            public void failed(Object info) {
                addView(homeView);
            }
        });
    }


    /**
     * Returns the screen to its starting state: the countdown stops, the inputs and hint are
     * emptied, the listener is dropped, every panel is removed, and authCode and loginType are
     * reset. It runs from the close buttons and after each finished delete, bind, switch or
     * cancelled archive flow.
     */
    @Override
    public void clearViewContent() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        phoneEdit.setText("");
        authCodeEdit.setText("");
        phoneHintText.setText("");
        // onClick only requests a new code while resendText holds exactly this label; without the
        // reset, a countdown cut short would leave other text and every later send would take the
        // waiting branch.
        resendText.setText("重新发送");
        resendText.setTextColor(0xffd98c2e);
        listener = null;
        removeLoadingView();
        removeView(homeView);
        removeView(mobileView);
        removeView(authCodeView);
        removeView(toastView);
        removeView(protocolDialog);
        authCode = null;
        loginType = "mb_oneKey";
    }

    /**
     * Inflates and wires the home, phone-entry, code, toast and protocol panels; every view field
     * used elsewhere is set here. Each clickable child routes to onClick, which dispatches on the
     * view id.
     */
    @Override
    public void initView() {
        homeView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_acenter1_home"), null);
        homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_iv0")).setOnClickListener(this::onClick);
        homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_fl0")).setOnClickListener(this::onClick);
        homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_fl1")).setOnClickListener(this::onClick);
        accountIdText = homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_tv0"));
        homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_iv2")).setOnClickListener(this::onClick);
        bindMobileText = homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_tv2"));
        bindMobileText.setOnClickListener(this::onClick);
        bindWeChatText = homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_tv3"));
        bindWeChatText.setOnClickListener(this::onClick);
        homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_fl2")).setOnClickListener(this::onClick);
        homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_fl3")).setOnClickListener(this::onClick);
        homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_root")).setOnClickListener(this::onClick);
        homeView.findViewById(ResourceUtil2.getId(getContext(), "tv_contact_us")).setOnClickListener(this::onClick);
        homeLayout = (RelativeLayout) homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_rl1"));
        weChatRow = (LinearLayout) homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_fl1"));
        homeLayoutParams = (RelativeLayout.LayoutParams) homeLayout.getLayoutParams();

        //关闭微信渠道不显示微信登录入口
        if (!WeChatLoginManager.getInstance().isEnable()) {
            weChatRow.setVisibility(GONE);
            // With the WeChat row gone, the home layout gets a fixed 310 dp width and a height of
            // 250 or 317 dp, chosen by chenzong_spaceagent().
            homeLayoutParams.height = ViewUtil.dp2px(getContext(), chenzong_spaceagent() ? 250.0F : 317.0F);
            homeLayoutParams.width = ViewUtil.dp2px(getContext(), 310.0F);
            homeLayout.setLayoutParams(homeLayoutParams);
        }


        ImageView logoView = homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_iv1"));
        TextView logoText = (TextView) homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_tv6"));
        TextView hyperlink = (TextView) homeView.findViewById(ResourceUtil2.getId(getContext(), "acenter1_home_tv1"));
        if (chenzong_spaceagent()) {
            logoView.setVisibility(GONE);
            logoText.setVisibility(VISIBLE);
            hyperlink.setVisibility(GONE);
        }

        mobileView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_relogin2_mobile"), null);
        mobileView.findViewById(ResourceUtil2.getId(getContext(), "re2_mb_iv1")).setOnClickListener(this::onClick);
        mobileLoginButton = (Button) mobileView.findViewById(ResourceUtil2.getId(getContext(), "re2_btn0"));
        mobileLoginButton.setOnClickListener(this::onClick);
        // The button starts disabled and with the inactive look; the phone watcher below enables
        // it.
        mobileLoginButton.setEnabled(false);
        mobileLoginButton.setTextColor(0xffffffff);
        mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(),isWoJv() ? "shape_phone_unclick" : "phone_unclick_nine")));
        phoneEdit = (EditText) mobileView.findViewById(ResourceUtil2.getId(getContext(), "re2_et0"));

        Drawable phoneDrawable = getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "phone"));
        // setCompoundDrawables draws a drawable with its own bounds, so they must be set before
        // the call.
        phoneDrawable.setBounds(15,0,80,80);
        phoneEdit.setCompoundDrawables(phoneDrawable,null,null,null);

        phoneEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String inputPhone = phoneEdit.getText().toString().trim();
                // Exactly 11 trimmed characters enable the button and switch it to the active
                // look; 10 or 12 characters keep it disabled.
                if (inputPhone.length() == 11) {
                    mobileLoginButton.setEnabled(true);
                    mobileLoginButton.setTextColor(isWoJv()?0xff5A3336:0xff6D4C19);
                    mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(),isWoJv() ? "mb_bind_self" : "mb_bind_self_nine" )));
                }else {
                    mobileLoginButton.setEnabled(false);
                    mobileLoginButton.setTextColor(0xffffffff);
                    mobileLoginButton.setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(),isWoJv() ? "shape_phone_unclick" : "phone_unclick_nine")));
                }

            }
        });

        TextView protocolText = (TextView) mobileView.findViewById(ResourceUtil2.getId(getContext(), "in_re2_protocol_tv0"));
        // Spans are placed by character index: 10 to 16 covers the first bracketed title,
        // including its brackets, and 17 to 23 covers the second. Any edit to this sentence means
        // the indexes must be worked out again.
        SpannableString protocolStr = new SpannableString("登录/注册即表示同意《用户协议》和《隐私政策》");
        ClickableSpan span;
        span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openUserProtocol(-1,isWoJv() ? 0xffEDB46F : 0xffffE66A);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        protocolStr.setSpan(span, 10, 16, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openPrivacyProtocol(-1,isWoJv() ? 0xffEDB46F : 0xffffE66A);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        protocolStr.setSpan(span, 17, 23, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        // The colors cover the same ranges as the click spans.
        protocolStr.setSpan(new ForegroundColorSpan(0xffEDB46F),10, 16,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        protocolStr.setSpan(new ForegroundColorSpan(0xffEDB46F),17, 23,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        protocolText.setText(protocolStr);
        // Without LinkMovementMethod, taps never reach the ClickableSpan onClick handlers.
        protocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolCheckBox = (ImageView) mobileView.findViewById(ResourceUtil2.getId(getContext(), "in_re2_protocol_iv0"));
        protocolCheckBox.setOnClickListener(this::toggleProtocol);

        TextView switchText = mobileView.findViewById(ResourceUtil2.getId(getContext(), "re2_tv0"));

        authCodeView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_auth_code"), null);
        authCodeView.findViewById(ResourceUtil2.getId(getContext(), "iv_authcode_back")).setOnClickListener(this::onClick);
        authCodeView.findViewById(ResourceUtil2.getId(getContext(), "iv_mobile_auth_close2")).setOnClickListener(this::onClick);
        phoneHintText = (TextView) authCodeView.findViewById(ResourceUtil2.getId(getContext(), "tv_send2"));
        resendText = (TextView) authCodeView.findViewById(ResourceUtil2.getId(getContext(), "tv_send3"));
        resendText.setOnClickListener(this::onClick);
        authCodeView.findViewById(ResourceUtil2.getId(getContext(), "auth_code_in_kefu")).setOnClickListener(this::onClick);
        authCodeEdit = (EditText) authCodeView.findViewById(ResourceUtil2.getId(getContext(), "et_authcode"));

        authCodeText1 = (TextView) authCodeView.findViewById(ResourceUtil2.getId(getContext(), "tv_authcode1"));
        authCodeText2 = (TextView) authCodeView.findViewById(ResourceUtil2.getId(getContext(), "tv_authcode2"));
        authCodeText3 = (TextView) authCodeView.findViewById(ResourceUtil2.getId(getContext(), "tv_authcode3"));
        authCodeText4 = (TextView) authCodeView.findViewById(ResourceUtil2.getId(getContext(), "tv_authcode4"));
        // The boxes are kept in order so the watcher can update them by index.
        authCodeTexts = new TextView[]{authCodeText1, authCodeText2, authCodeText3, authCodeText4};
        authCodeEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                //输入框高亮等逻辑
                String editString = s + "     ";
                List<String> list = Arrays.asList(editString.split(""));
                List<String> newList = new ArrayList<String>(list);
                // Drops a blank first entry, which covers a leading empty string from split as
                // well as the all-padding case.
                if (StringUtil.isBlank(newList.get(0))) {
                    newList.remove(0);
                }
                authCodeInput = "";
                for (int i = 0; i < 4; i++) {
                    String code = newList.get(i);
                    authCodeTexts[i].setText(code);
                    authCodeTexts[i].setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_authcode_nochose")));
                    authCodeInput = authCodeInput + authCodeTexts[i].getText().toString();
                }
                // The first box always gets the highlighted background, and so do each box holding
                // a non-blank character and the box after it. Example: for "12", boxes 1 to 3 are
                // highlighted and box 4 is not.
                for (int i = 0; i < 3; i++) {
                    authCodeTexts[0].setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_authcode_bg")));
                    if (!StringUtil.isBlank(authCodeTexts[i].getText().toString())) {
                        authCodeTexts[i].setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_authcode_bg")));
                        authCodeTexts[i + 1].setBackground(getContext().getResources().getDrawable(ResourceUtil2.getDrawableId(getContext(), "shape_authcode_bg")));
                    }

                }

                // A non-blank fourth box means the code is complete, so code login starts without
                // any button press.
                if (!StringUtil.isBlank(authCodeText4.getText().toString())) {
                    //切换界面并刷新UI
                    ViewUtil.hideKeyboard(getContext(), authCodeView);
                    loginType = "mb_code";
                    phoneNumber = phoneHintText.getText().toString().replaceAll(" ", "");
                    //isSwitch true ，authCode null
                    login(true, null);

                }
            }
        });

        // The toast's confirm and cancel buttons both go to onClick, which reads toastText to
        // decide what they do.
        toastView = View.inflate(getContext(), ResourceUtil2.getLayoutId(getContext(), "view_toast"), null);
        toastText = toastView.findViewById(ResourceUtil2.getId(getContext(), "toast_tv0"));
        confirmButton = toastView.findViewById(ResourceUtil2.getId(getContext(), "toast_btn0"));
        confirmButton.setOnClickListener(this::onClick);
        cancelButton = toastView.findViewById(ResourceUtil2.getId(getContext(), "toast_btn1"));
        cancelButton.setOnClickListener(this::onClick);

        protocolDialog = View.inflate(getContext(),
                ResourceUtil2.getLayoutId(getContext(), "dialog_re2_protocol"), null);

        // Here the privacy title comes first (14 to 20) and the user title second (22 to 28), the
        // reverse of the phone panel's sentence; each span opens the matching document.
        SpannableString spannableString = new SpannableString(
                "根据平台相关协议规定，需同意《隐私条款》以及《用户协议》"
        );
        span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openUserProtocol(-1, isWoJv() ? 0xffEDB46F : 0xffffE66A);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(span, 22, 28, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        span = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                openPrivacyProtocol(-1, isWoJv() ? 0xffEDB46F : 0xffffE66A);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setUnderlineText(false);
            }
        };
        spannableString.setSpan(span, 14, 20, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(isWoJv() ? 0xffEDB46F : 0xffF4C13F),14, 20,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(isWoJv() ? 0xffEDB46F : 0xffF4C13F),22, 28,Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        TextView dialogProtocolText = (TextView) protocolDialog.findViewById(ResourceUtil2.getId(getContext(), "re2_dia_pro_tv0"));
        dialogProtocolText.setText(spannableString);
        dialogProtocolText.setMovementMethod(LinkMovementMethod.getInstance());
        protocolDialog.findViewById(ResourceUtil2.getId(getContext(), "re2_dia_pro_btn0")).setOnClickListener(this::onClick);
        protocolDialog.findViewById(ResourceUtil2.getId(getContext(), "re2_dia_pro_btn1")).setOnClickListener(this::onClick);

    }

    /**
     * Single dispatcher for all clicks. It compares the view id with ids looked up by name through
     * ResourceUtil2, and each branch matches one or two named views.
     */
    @Override
    public void onClick(View view) {
        if (view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_iv0")
                || view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_root")) {
            // When isWoJv() is true, a tap on the root background does not close the screen; only
            // the close icon does.
            if (isWoJv() && (view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_root"))) {
                return;
            }
            clearViewContent();
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_iv2")) {
            // Copies "<puid>-<accountId>" to the clipboard; for example, puid "p1" and account
            // "a2" give "p1-a2". It then logs the copy event.
            String puid = BranelinSDKCore.getPuid(getContext());
            String paccountId = accountId;
            String pres = puid + "-" + paccountId;

            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(getContext().getApplicationContext().CLIPBOARD_SERVICE);//获取系统剪贴板
            ClipData clip = ClipData.newPlainText("Label", pres);//创建一个新的文本clip对象
            cmb.setPrimaryClip(clip);//把数据集设置（复制）到剪贴板

            ToastUtil.center("复制成功", getContext());
            BranelinSDKEvents.logCustomEvent("click_account_center_copy", null);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_tv2") || view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_fl0")) {
            // The label text set by refreshView serves as the bound flag, so an account already
            // bound only gets a toast.
            if ("已绑定手机号码".equals(bindMobileText.getText().toString())) {
                ToastUtil.center("已绑定", getContext());
                return;
            }
            removeView(homeView);
            // Phone binding always starts on the one-key page, so the page's static UI is
            // configured before login.
            loginType = "mb_oneKey";
            configMobileUI();
            //单独方式登录的 对应的UI配置
            login(true, null);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_tv3") || view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_fl1")) {
            if ("已绑定微信账号".equals(bindWeChatText.getText().toString())) {
                ToastUtil.center("已绑定", getContext());
                return;
            }
            // Unlike the phone path, the home panel stays up until the WeChat login succeeds.
            loginType = "wechat";
            login(true, null);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_fl2")) {
            // Guest-only accounts first get a warning toast. Confirming switches only if that
            // resource text contains the phrase the confirm branch checks for. Flag 33 is
            // Spanned.SPAN_EXCLUSIVE_EXCLUSIVE, and the red span covers characters 21 to 25.
            if (isTouristOnly()) {
                SpannableStringBuilder tipSb = new SpannableStringBuilder(getContext().getResources().getString(ResourceUtil2.getStringId(getContext(), "qiehuan")));
                tipSb.setSpan(new ForegroundColorSpan(0xffff0000), 21, 25, 33);
                toastText.setText(tipSb);
                confirmButton.setText("切换");
                cancelButton.setText("不切换");
                confirmButton.setVisibility(VISIBLE);
                cancelButton.setVisibility(VISIBLE);
                addView(toastView);
            } else {
                switchAccount();
            }
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "acenter1_home_fl3")) {
            // This text contains the phrase that the confirm branch matches in order to call
            // deleteAccount.
            toastText.setText("删除账号后会清空当前账号的存档数据、账号绑定和实名信息，且无法找回。您确定要删除账号吗？");
            confirmButton.setText("确定");
            cancelButton.setText("取消");
            confirmButton.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
            addView(toastView);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "ar1_iv0")) {
            clearViewContent();
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "iv_authcode_back")) {
            //返回到手机号码登录界面
            removeView(authCodeView);
            addView(mobileView);

        } else if (view.getId() == ResourceUtil2.getId(getContext(), "iv_mobile_auth_close2")) {
            //关闭界面
            clearViewContent();

        } else if (view.getId() == ResourceUtil2.getId(getContext(), "auth_code_in_kefu")) {
            openCustomer();
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "tv_send3")
                || view.getId() == ResourceUtil2.getId(getContext(), "re2_btn0")) {
            //验证码登录登录
            //开始倒计时，并且
            //重新刷新到验证码连续输入界面
            if (!protocolChecked) {
                // Without the agreement tick, the dialog is shown and no code is sent.
                addView(protocolDialog);
                return;
            }
            // A code is requested only when resendText shows the label that clearViewContent
            // restores; any other text takes the waiting branch and just reopens the code panel.
            if ("重新发送".equals(resendText.getText().toString())) {
                //发送验证码的接口
                fetchMobileAuthCode(phoneEdit.getText().toString(),new InnerListener<String, BranelinSDKError>() {
                    @Override
                    public void onSuccessful(String info) {
                        ToastUtil.center("已发送至：" + phoneEdit.getText().toString(), getContext());
                        startResendCountdown();
                    }

                    @Override
                    public void onFailed(InternalError error) {
                        // An AUTH_FETCH_ERROR still starts the countdown and opens the code panel;
                        // every other failure leaves the phone panel open.
                        if (error == InternalError.AUTH_FETCH_ERROR) {
                            startResendCountdown();
                        }
                    }

                    @Override
                    public void onFailed(BranelinSDKError error) {

                    }

                });

            } else {
                //正在发送中的toast
                ToastUtil.center("等待上一个验证码接收完毕，再发送",getContext());
                removeView(mobileView);
                addView(authCodeView);
            }
            ViewUtil.hideKeyboard(getContext(),view);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "toast_btn0")) {
            // The toast text decides what confirm does: retry the archive check, reset after a
            // finished action, switch, or delete. Any other text, such as the ban messages, only
            // closes the toast, and the toast is closed in every case.
            String toastStr = toastText.getText().toString();
            if (toastStr.contains("获取存档失败，请重试")) {
                verifyAccount();
            } else if (toastStr.equals("删除成功") || toastStr.equals("绑定成功") || toastStr.equals("切换成功")) {
                clearViewContent();
            } else if (toastStr.contains("切换账号将导致游客状态的数据丢失")) {
                switchAccount();
            } else if (toastStr.contains("您确定要删除账号吗")) {
                // deleteAccount receives the home view. On success the listener is told and the
                // screen resets; both failure callbacks do nothing here.
                deleteAccount(homeView, new InnerListener<LogUnlinkInfo, BranelinSDKError>() {
                    @Override
                    public void onSuccessful(LogUnlinkInfo info) {
                        if (listener != null) {
                            listener.deleteSuccess();
                        }
                        ToastUtil.center("删除成功", getContext());
                        clearViewContent();
                    }

                    @Override
                    public void onFailed(InternalError error) {

                    }

                    @Override
                    public void onFailed(BranelinSDKError error) {

                    }
                });
            }
            removeView(toastView);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "toast_btn1")) {
            // Cancelling the archive retry prompt closes the whole screen; cancelling any other
            // prompt only closes the toast.
            if (toastText.getText().toString().contains("获取存档失败，请重试")) {
                clearViewContent();
            }
            removeView(toastView);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "re2_mb_iv1")) {
            // Going back from phone entry refreshes the bound labels before the home panel is
            // shown again.
            refreshView();
            removeView(mobileView);
            addView(homeView);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "re2_dia_pro_btn0")) {
            removeView(protocolDialog);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "re2_dia_pro_btn1")) {
            // Passes false as the current state to readProtocol, as though the box were unticked,
            // and stores the result before closing the dialog.
            protocolChecked = readProtocol(false,
                    protocolCheckBox ,ResourceUtil2.getDrawableId(getContext(),"relogin2_weixuan"),
                    ResourceUtil2.getDrawableId(getContext(),"relogin2_xuanzhong"));
            removeView(protocolDialog);
        } else if (view.getId() == ResourceUtil2.getId(getContext(), "tv_contact_us")) {
            openCustomer();
        }
    }

    /**
     * Resets both labels to their unbound text, then marks WeChat as bound if it is linked, and
     * the phone as bound if either one-key or regular mobile is linked. onClick reads these labels
     * to refuse a second bind.
     */
    @Override
    public void refreshView() {
        accountIdText.setText("账号ID: " + accountId);
        bindMobileText.setText("绑定手机号码");
        bindWeChatText.setText("绑定微信账号");
        if (accountLinkByType(BranelinSDKAccountType.WeChat)) {
            bindWeChatText.setText("已绑定微信账号");
        }
        if (accountLinkByType(BranelinSDKAccountType.MobileOneKey) || accountLinkByType(BranelinSDKAccountType.Mobile)) {
            bindMobileText.setText("已绑定手机号码");
        }
    }

    /**
     * Shows loading, then fetches the linked accounts. Only on success does it update the token,
     * refresh the labels, store the listener and add the home panel; a failure goes to
     * parseBranelinSDKError and stores nothing.
     */
    @Override
    public void showAccountCenter(AccountCenterListener listener) {
        addLoadingView();
        BranelinSDKLoginManager.getInstance().linkAccountInfo(getContext(), new BranelinSDKCallback<List<BranelinSDKThirdPartyAccount>>() {
            @Override
            public void failure(BranelinSDKError my_error) {
                parseBranelinSDKError(my_error,true);
            }

            @Override
            public void success(List<BranelinSDKThirdPartyAccount> thirdPartyAccounts) {
                updateAccessToken( null);
                refreshView();
                UIAccountCenter.this.listener = listener;
                addView(homeView);
                BranelinSDKEvents.logCustomEvent("open_account_center", null);
            }
        });
    }

    /**
     * Acts on the archive answer. "switch" runs a non-switch login with the saved authCode, "bind"
     * links with it, "close" cancels and resets, and any text containing "error" shows the retry
     * prompt with both buttons visible.
     */
    @Override
    public void showArchive(String result, CommonListener<String, Object> listener) {
        if ("switch".equals(result)) {
            login(false, authCode);
        } else if ("bind".equals(result)) {
            bindAccount(this.authCode);
        } else if ("close".equals(result)) {
            ToastUtil.center("取消绑定账号", getContext());
            clearViewContent();
        } else if (result.contains("error")) {
            // Example: "error-timeout" splits into "error" and "timeout", and the second part is
            // added after the retry text that onClick's confirm and cancel branches look for.
            String errorRes = result.split("-")[1];
            toastText.setText("获取存档失败，请重试：" + errorRes);
            confirmButton.setVisibility(VISIBLE);
            cancelButton.setVisibility(VISIBLE);
            addView(toastView);
        }
    }

    @Override
    public String uiType() {
        return null;
    }
}
