/*
 * Drives a portrait-mode dialog flow for binding a phone number to the current account, switching
 * to another account, and deleting the account. Four inflated panels (result hint, phone entry,
 * code entry, and a two-button prompt) are swapped in and out with addView and removeView. The
 * shared type field decides which flow a click or a completed code belongs to. A show method must
 * run first to set type, the result text and the caller's callback. Typing an 11-character number
 * enables next, which requests a code and starts a 60-second resend countdown, and the fourth code
 * digit triggers link or login; every close path and the final confirm call destroy.
 */
package com.ralradex.ui.portrait.login;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.base.util.ui.ToastUtil;
import com.ralradex.ui.portrait.realname.R;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.sdk.login.mobile.MobileUIConfig;
import com.ui.core.CommonListener;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.login.CommonLoginView;
import com.ui.core.utils.ClassUtils;

import java.util.HashMap;

public class LoginUI extends CommonLoginView implements android.view.View.OnClickListener {

    /**
     * Result panel shown after a successful link, switch or delete, or when the number is already
     * linked; its confirm button is the only place the caller's callbacks are invoked.
     */
    private View lower_hint;
    /**
     * Two-button prompt shared by the switch flow for tourist accounts and by the delete flow;
     * each show method rewrites its text and button labels, so its content reflects whichever show
     * method ran last.
     */
    private View tourist_hint;
    /**
     * Phone number entry panel, also opened directly by the one-key screen's custom view and by
     * the switch flow.
     */
    private View mb_bind_phone;
    /**
     * Code entry panel; reached from next on the phone panel, and left either by back, which keeps
     * the countdown, or by close, which resets everything.
     */
    private View mb_auth_code;

    private Button btn_confirm_lower;
    private Button btn_mb_next;
    private Button btn_tourist_buqiehuan;
    private Button btn_tourist_qiehuan;

    private ImageView iv_mobile_auth_close2;
    private ImageView iv_authcode_back;
    private ImageView iv_mobile_auth_close1;
    private ImageView iv_mobile_tourist_close;

    private TextView tv_lower_hint;
    private TextView tv_mobile_title;
    /**
     * Resend label that doubles as countdown state: onClick treats the exact text 重新发送 as "no
     * countdown running".
     */
    private TextView tv_send3;
    /**
     * Holds the number the current code was sent to, so next can tell whether the typed number
     * changed since the last request.
     */
    private TextView tv_send2;
    private TextView tv_authcode1;
    private TextView tv_authcode2;
    private TextView tv_authcode3;
    private TextView tv_authcode4;
    private TextView tv_tourist_hint;


    /**
     * Index i of this array is the display box for the i-th typed code character, filled by the
     * code watcher.
     */
    private TextView[] textViews;

    private EditText et_authcode;
    private EditText et_phone_num;

    //重新发送验证码的倒计时
    private CountDownTimer timer;

    /**
     * Raw text of the phone field as of the last edit; next, resend, the event payloads and the
     * link or login call all read it.
     */
    private String phoneNum = "";
    private String authCode = "";

    /**
     * The three callbacks are stored by the show methods, invoked only from the result panel's
     * confirm button, and cleared by destroy.
     */
    private CommonListener<Object, Object> linkCallBack;
    private CommonListener<Object, Object> deleteCallBack;
    private CommonListener<BranelinSDKAccessToken, Object> switchAccountCallBack;

    //1表示切换，2表示删除，0表示link绑定，3表示已经绑定
    private int type = 0;

    public LoginUI(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        // Panels are inflated with no parent, so they stay detached until addView attaches them.
        lower_hint = View.inflate(getContext(), R.layout.view_lower_hint_portrait, null);
        LinearLayout ll_lower_hint = lower_hint.findViewById(R.id.ll_lower_hint);

        tv_lower_hint = lower_hint.findViewById(R.id.tv_lower_hint);

        btn_confirm_lower = lower_hint.findViewById(R.id.btn_confirm_lower);
        btn_confirm_lower.setOnClickListener(this);

        viewAutoOrientation(ll_lower_hint, 310.0f, 230f, 350f, 230f);

        mb_bind_phone = View.inflate(getContext(), R.layout.view_mb_bind_other, null);
        tv_mobile_title = mb_bind_phone.findViewById(R.id.tv_mobile_title);

        btn_mb_next = mb_bind_phone.findViewById(R.id.btn_mb_next);
        // Next starts disabled; only the phone field's watcher turns it on once the number has the
        // required length.
        btn_mb_next.setEnabled(false);
        btn_mb_next.setOnClickListener(this);

        iv_mobile_auth_close1 = mb_bind_phone.findViewById(R.id.iv_mobile_auth_close1);
        iv_mobile_auth_close1.setOnClickListener(this);

        et_phone_num = mb_bind_phone.findViewById(R.id.et_phone_num);
        Drawable drawable = getContext().getResources().getDrawable(R.drawable.phone);
        // setCompoundDrawables uses the drawable's own bounds, so they must be set first; these
        // give a 50 by 60 pixel area starting 10 pixels from the left.
        drawable.setBounds(10, 0, 60, 60);
        et_phone_num.setCompoundDrawables(drawable, null, null, null);
        et_phone_num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                phoneNum = et_phone_num.getText().toString();
                // Only the trimmed length is checked, not the characters, so any 11 non-space
                // characters enable next; 10 characters keep it disabled with the unclick
                // background.
                if (phoneNum.trim().length() == 11) {
                    btn_mb_next.setEnabled(true);
                    btn_mb_next.setTextColor(0xff6d4c19);
                    btn_mb_next.setBackground(getContext().getResources().getDrawable(R.drawable.mb_bind_self));
                } else {
                    btn_mb_next.setEnabled(false);
                    btn_mb_next.setTextColor(0xffffffff);
                    btn_mb_next.setBackground(getContext().getResources().getDrawable(R.drawable.shape_phone_unclick));
                }
            }
        });


        mb_auth_code = View.inflate(getContext(), R.layout.view_auth_code, null);
        iv_authcode_back = mb_auth_code.findViewById(R.id.iv_authcode_back);
        iv_authcode_back.setOnClickListener(this);

        iv_mobile_auth_close2 = mb_auth_code.findViewById(R.id.iv_mobile_auth_close2);
        iv_mobile_auth_close2.setOnClickListener(this);

        tv_send3 = mb_auth_code.findViewById(R.id.tv_send3);
        tv_send3.setOnClickListener(this);

        tv_send2 = mb_auth_code.findViewById(R.id.tv_send2);

        et_authcode = mb_auth_code.findViewById(R.id.et_authcode);

        tv_authcode1 = mb_auth_code.findViewById(R.id.tv_authcode1);
        tv_authcode2 = mb_auth_code.findViewById(R.id.tv_authcode2);
        tv_authcode3 = mb_auth_code.findViewById(R.id.tv_authcode3);
        tv_authcode4 = mb_auth_code.findViewById(R.id.tv_authcode4);

        // The order here must match the on-screen box order, because the code watcher fills boxes
        // by index.
        textViews = new TextView[]{tv_authcode1, tv_authcode2, tv_authcode3, tv_authcode4};

        et_authcode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                ClassUtils.LoginLogUtil.d("et_authcode:" + s);
                // Padding with four spaces guarantees at least four elements after splitting into
                // single characters; for input "12" the boxes get "1", "2", " ", " ", and for
                // "1234" the code is "1234". Characters beyond the fourth are ignored.
                String[] split = (s + "    ").split("");
                String code = "";
                for (int i = 0; i < 4; i++) {
                    ClassUtils.LoginLogUtil.d("et_authcode i:" + split[i]);
                    textViews[i].setText(split[i]);
                    code = code + split[i];
                }
                // Submission is gated on the fourth box, which holds a padding space until a
                // fourth character is typed.
                if (!StringUtil.isBlank(tv_authcode4.getText().toString())) {
                    // In link mode the typed number and code are sent with false as the flag; the
                    // earlier attempt in showLinkAccountView passes nulls and true. A number
                    // already linked switches type to 3 so confirm closes without calling
                    // linkCallBack.
                    if (type == 0) {// 走绑定流程
                        linkWithMobile(mb_auth_code, phoneNum, code, false, new InnerListener() {
                            @Override
                            public void onSuccessful(Object object) {
                                BranelinSDKEvents.logCustomEvent("link_account_succ", null);
                                addView(lower_hint);
                            }

                            @Override
                            public void onFailed(InternalError internalErrorEnum) {
                                switch (internalErrorEnum) {
                                    case HAS_LINK_BEFORE: {
                                        tv_lower_hint.setText("已经绑定！");
                                        type = 3;
                                        addView(lower_hint);
                                        break;
                                    }
                                    default:
                                        break;
                                }
                            }

                            @Override
                            public void onFailed(Object object) {

                            }
                        });
                    } else if (type == 1) {// 走切换流程
                        // In switch mode a login is made with the typed number and code; on
                        // success the result panel opens, and its confirm later hands the current
                        // accessToken to switchAccountCallBack. Failures are ignored, leaving the
                        // code screen open for another try.
                        loginWithMobileAuth(mb_auth_code, phoneNum, code, true, false, new InnerListener<Object, Object>() {
                            @Override
                            public void onSuccessful(Object object) {
                                BranelinSDKEvents.logCustomEvent("switch_account_succ", null);
                                addView(lower_hint);
                            }

                            @Override
                            public void onFailed(InternalError internalErrorEnum) {

                            }

                            @Override
                            public void onFailed(Object object) {

                            }

                        }, false);
                    }
                }
            }
        });

        tourist_hint = View.inflate(getContext(), R.layout.view_tourist_hint, null);
        iv_mobile_tourist_close = tourist_hint.findViewById(R.id.iv_mobile_tourist_close);
        iv_mobile_tourist_close.setOnClickListener(this);

        btn_tourist_qiehuan = tourist_hint.findViewById(R.id.btn_tourist_qiehuan);
        btn_tourist_qiehuan.setOnClickListener(this);

        btn_tourist_buqiehuan = tourist_hint.findViewById(R.id.btn_tourist_buqiehuan);
        btn_tourist_buqiehuan.setOnClickListener(this);

        tv_tourist_hint = tourist_hint.findViewById(R.id.tv_tourist_hint);

        // Writes the one-key screen settings as static fields, so they apply to whatever reads
        // that static configuration, not only to this instance.
        initMBConfig();
    }

    /**
     * Sets text, colours, sizes, offsets, image names and agreement entries for the one-key bind
     * screen, then hooks its custom view to the manual phone entry panel.
     */
    private void initMBConfig() {
        // 自定义一键登录界面
        MobileUIConfig.customUI = true;
        // 导航栏文字
        MobileUIConfig.NavText = "绑定账号";
        // 导航栏文字颜色
        MobileUIConfig.NavTextColor = 0xff6d4c19;
        // 导航栏文字大小
        MobileUIConfig.WebNavTextSizeDp = 18;
        // 导航栏关闭按钮图片路径（包含文件名称，不包含扩展名）
        MobileUIConfig.NavReturnImgPath = "mobile_auth_close";
        // 导航栏关闭按钮高度
        MobileUIConfig.NavReturnImgHeight = 20;
        // 导航栏关闭按钮宽度
        MobileUIConfig.NavReturnImgWidth = 20;
        // 标语颜色
        MobileUIConfig.SloganTextColor = 0xff999999;
        // 标语偏移量
        MobileUIConfig.SloganOffsetY = 25;
        // 手机号码颜色
        MobileUIConfig.NumberColor = 0xff6d4c19;
        // 手机号码大小
        MobileUIConfig.NumberSizeDp = 24;
        // 手机号码偏移量
        MobileUIConfig.NumFieldOffsetY = 47;
        // 登录按钮文字
        MobileUIConfig.LogBtnText = "一键绑定本机号";
        // Login button text colour, text size, height, width, vertical offset and background image
        // name; the remaining settings below follow the same pattern for the agreement line and
        // dialog size.
        MobileUIConfig.LogBtnTextColor = 0xff6d4c19;
        MobileUIConfig.LogBtnTextSizeDp = 15;
        MobileUIConfig.LogBtnHeight = 50;
        MobileUIConfig.LogBtnWidth = 270;
        MobileUIConfig.LogBtnOffsetY = 106;
        MobileUIConfig.LogBtnBackgroundPath = "mb_bind_self";
        // 协议条款Y轴偏移量
        MobileUIConfig.PrivacyOffsetY = 206;
        // 协议条款左右间距
        MobileUIConfig.PrivacyMargin = 10;
        // 协议条款复选框未选中图片
        MobileUIConfig.UncheckedImgPath = "weixuanzhong";
        // 协议条款复选框选中图片
        MobileUIConfig.CheckedImgPath = "xuanzhong";
        // 协议条款字体颜色（一般值）
        MobileUIConfig.AppPrivacyColorFir = 0xff222222;
        // 协议条款字体颜色（高亮值）
        MobileUIConfig.AppPrivacyColorSec = 0xfff4c13f;
        // 协议条款前置文字
        MobileUIConfig.PrivacyBefore = "同意";
        // 协议条款文字大小
        MobileUIConfig.PrivacyTextSize = 11;
        // 协议条款一名称
        MobileUIConfig.AppPrivacyOneFir = "用户协议";
        // 协议条款一地址
        MobileUIConfig.AppPrivacyOneSec = "https://docs.example/game/userAgreement.html";
        // 协议条款二名称
        MobileUIConfig.AppPrivacyTwoFir = "隐私协议";
        // 协议条款二地址
        MobileUIConfig.AppPrivacyTwoSec = "https://docs.example/game/privacyPolicy.html";
        // 自定义对话框宽度
        MobileUIConfig.DialogWidth = 295;
        // 自定义对话框高度
        MobileUIConfig.DialogHeight = 315;
        // A custom layout is placed on the one-key screen, and clicks on the view with the id
        // below go to the listener.
        MobileUIConfig.AuthRegisterXmlConfig = R.layout.mb_bind_other;
        // 自定义布局XML的id
        MobileUIConfig.AuthRegisterXmlConfigViewId = R.id.tv_mb_bind_other_type;
        // 自定义布局XML的点击事件监听
        MobileUIConfig.listener = () -> {
            ClassUtils.LoginLogUtil.d("绑定其他账号");
            BranelinSDKEvents.logCustomEvent("click_link_mobile", null);
            addView(mb_bind_phone);
        };
    }

    /**
     * Resets both inputs, the sent-to number and the resend label, cancels any countdown and drops
     * all callbacks; type is left as is and is set again by the next show method.
     */
    private void destroy() {
        et_phone_num.setText("");
        et_authcode.setText("");
        tv_send2.setText("");
        // Restoring the 重新发送 label makes the next press of next request a fresh code instead of
        // reopening the code screen.
        tv_send3.setText("重新发送");
        tv_send3.setTextColor(0xffffe66a);

        // Cancelling here stops a countdown from an earlier session from writing to the resend
        // label after the dialog has closed.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        deleteCallBack = null;
        linkCallBack = null;
        switchAccountCallBack = null;
    }

    @Override
    public void openView(int layout, CommonListener listener) {
    }

    @Override
    public void dismissView() {
    }

    @Override
    public void showLinkAccountView(CommonListener<Object, Object> callBack) {
        // Link flow: type 0 and the success text are set before the attempt, because the result
        // panel may be shown from the callback.
        type = 0;
        linkCallBack = callBack;
        tv_lower_hint.setText("绑定成功！");
        tv_mobile_title.setText("绑定账号");
        // First attempt passes no number or code; only a SIMERROR result falls back to manual
        // phone entry, and a success goes straight to the result panel.
        linkWithMobile(null, null, null, true, new InnerListener() {
            @Override
            public void onSuccessful(Object object) {
                addView(lower_hint);
            }

            @Override
            public void onFailed(InternalError internalErrorEnum) {
                switch (internalErrorEnum) {
                    // 取号失败 进入绑定手机号流程
                    case SIMERROR:
                        addView(mb_bind_phone);
                        break;
                    // 帐号已存在,无需进行绑定
                    case HAS_LINK_BEFORE: {
                        tv_lower_hint.setText("已经绑定！");
                        type = 3;
                        addView(lower_hint);
                        break;
                    }
                    default:
                        break;
                }
            }

            @Override
            public void onFailed(Object object) {

            }
        });
    }

    @Override
    public void showSwitchAccountView(CommonListener<BranelinSDKAccessToken, Object> callBack) {
        // Switch flow: the prompt panel is configured with switch texts even when it will not be
        // shown, so its content is ready if reached.
        type = 1;
        tv_lower_hint.setText("切换成功！");
        switchAccountCallBack = callBack;
        tv_tourist_hint.setText(getContext().getResources().getString(R.string.qiehuan));
        btn_tourist_buqiehuan.setText(getContext().getResources().getString(R.string.btn_buqiehuan));
        btn_tourist_qiehuan.setText(getContext().getResources().getString(R.string.btn_qiehuan));
        btn_tourist_buqiehuan.setTextColor(0xff6d4c19);
        btn_tourist_buqiehuan.setBackground(getContext().getResources().getDrawable(R.drawable.shape_phone_unclick));

        tv_mobile_title.setText("切换账号");

        // A missing token or any account type other than TOURIST goes straight to phone entry;
        // only a TOURIST account sees the prompt first.
        if (accessToken == null || !accessToken.getAccount_type().equals("TOURIST")) {
            addView(mb_bind_phone);
        } else {
            addView(tourist_hint);
        }
    }

    @Override
    public void showDeleteAccountView(CommonListener<Object, Object> deleteCallBack) {
        // Delete flow always starts at the prompt panel, whose left-hand button
        // (btn_tourist_qiehuan) then performs the delete.
        type = 2;
        tv_lower_hint.setText("已成功删除账号！");
        this.deleteCallBack = deleteCallBack;
        tv_tourist_hint.setText(getContext().getResources().getString(R.string.delete));
        btn_tourist_qiehuan.setText(getContext().getResources().getString(R.string.btn_shanchu));
        btn_tourist_buqiehuan.setText(getContext().getResources().getString(R.string.btn_bushanchu));
        btn_tourist_buqiehuan.setTextColor(0xff6d4c19);
        btn_tourist_buqiehuan.setBackground(getContext().getResources().getDrawable(R.drawable.mb_bind_self));
        addView(tourist_hint);
    }

    @Override
    public void onClick(View v) {
        // Confirm on the result panel reports the outcome for the current type, then resets and
        // closes.
        if (v.getId() == R.id.btn_confirm_lower) {
            switch (type) {
                case 1:
                    BranelinSDKEvents.logCustomEvent("switch_account_succ_btn", null);
                    if (switchAccountCallBack != null) {
                        switchAccountCallBack.success(accessToken);
                    }
                    break;
                case 2:
                    BranelinSDKEvents.logCustomEvent("click_delete_account_btn_close", null);
                    if (deleteCallBack != null) {
                        deleteCallBack.success(null);
                    }
                    break;
                case 0:
                    BranelinSDKEvents.logCustomEvent("click_link_succ_btn", null);
                    if (linkCallBack != null) {
                        linkCallBack.success(null);
                    }
                    break;
                // Type 3 (already linked) closes without invoking any callback.
                case 3:
                default:
                    break;
            }
            destroy();
            removeView(lower_hint);
        } else if (v.getId() == R.id.iv_mobile_auth_close1) {
            destroy();
            removeView(mb_bind_phone);
        } else if (v.getId() == R.id.btn_mb_next) {
            // In switch mode, when the logged-in account is of type MOBILE, its linked mobile id
            // is compared with the typed number; typing that same number shows a toast and stops,
            // so the user cannot switch to the account they already use.
            if (type == 1 && accessToken != null && accessToken.getAccount_type().equals("MOBILE")) {
                BranelinSDKThirdPartyAccount thirdPartyAccount = accessToken.getLinkedAccount().getAccountWithType(BranelinSDKAccountType.Mobile);
                if (thirdPartyAccount != null && phoneNum.equals(thirdPartyAccount.getId())) {
                    ToastUtil.center("您已登录该账号，请切换其他账号", getContext());
                    return;
                }
            }
            // The event payload carries the typed phone number; delete mode (type 2) logs nothing
            // here.
            if (type == 1) {
                BranelinSDKEvents.logCustomEvent("switch_account_next_btn", new HashMap() {{
                    put("phone", phoneNum);
                }});
            } else if (type == 0) {
                BranelinSDKEvents.logCustomEvent("click_link_mobile_next", new HashMap() {{
                    put("phone", phoneNum);
                }});
            }

            String btn_text = tv_send3.getText().toString();
            // The resend label also serves as countdown state. While it reads 重新发送, or the number
            // differs from the one shown on the code screen, a new code is requested. Otherwise a
            // countdown for this number is still running, so the code screen is reopened without a
            // new request.
            if ("重新发送".equals(btn_text) || !phoneNum.equals(tv_send2.getText().toString())) {
                // 需要获取接口
                fetchMobileAuthCode(phoneNum, new InnerListener() {
                    @Override
                    public void onSuccessful(Object object) {
                        // The old timer is cancelled before a new one is created so two countdowns
                        // never update the resend label at once.
                        if (timer != null) {
                            timer.cancel();
                        }
                        timer = countTimer(tv_send3, "重新发送", 0xff999999, 0xffffe66a, 60);
                        timer.start();
                        tv_send2.setText(phoneNum);
                        addView(mb_auth_code);
                        removeView(mb_bind_phone);
                    }

                    @Override
                    public void onFailed(InternalError internalErrorEnum) {
                        // 获取验证码报错时同样进入验证码输入界面
                        if (internalErrorEnum == InternalError.AUTH_FETCH_ERROR) {
                            if (timer != null) {
                                timer.cancel();
                            }
                            timer = countTimer(tv_send3, "重新发送", 0xff999999, 0xffffe66a, 60);
                            timer.start();
                            tv_send2.setText(phoneNum);
                            addView(mb_auth_code);
                            removeView(mb_bind_phone);
                        }
                    }

                    @Override
                    public void onFailed(Object object) {

                    }
                });
            } else {
                addView(mb_auth_code);
                removeView(mb_bind_phone);
            }
        } else if (v.getId() == R.id.iv_authcode_back) {
            // Going back keeps the running countdown and the typed phone number, so returning via
            // next with the same number reopens the code screen without a new request.
            removeView(mb_auth_code);
            addView(mb_bind_phone);
        } else if (v.getId() == R.id.iv_mobile_auth_close2) {
            destroy();
            removeView(mb_auth_code);
        } else if (v.getId() == R.id.tv_send3) {
            // Resend only acts when no countdown is running; during a countdown the tap is just
            // logged.
            String btn_text = tv_send3.getText().toString();
            if ("重新发送".equals(btn_text)) {
                ClassUtils.LoginLogUtil.d("发送验证码接口");
                if (type == 1) {
                    BranelinSDKEvents.logCustomEvent("switch_account_resend_btn", new HashMap() {{
                        put("phone", phoneNum);
                    }});
                } else if (type == 0) {
                    BranelinSDKEvents.logCustomEvent("click_link_mobile_resend", new HashMap() {{
                        put("phone", phoneNum);
                    }});
                }
                // 需要获取接口
                fetchMobileAuthCode(phoneNum, new InnerListener() {
                    @Override
                    public void onSuccessful(Object object) {
                        ClassUtils.LoginLogUtil.d("发送验证码成功");
                        // The countdown starts only after a successful request, so on failure the
                        // label stays 重新发送 and the user can tap again.
                        timer = countTimer(tv_send3, "重新发送", 0xff999999, 0xffffe66a, 60);
                        timer.start();
                    }

                    @Override
                    public void onFailed(InternalError internalErrorEnum) {

                    }

                    @Override
                    public void onFailed(Object object) {

                    }
                });
            } else {
                ClassUtils.LoginLogUtil.d("倒计时中，不能发送验证码");
            }
        } else if (v.getId() == R.id.iv_mobile_tourist_close) {
            // Closing the prompt resets state exactly like the other close buttons.
            destroy();
            removeView(tourist_hint);
        } else if (v.getId() == R.id.btn_tourist_qiehuan) {
            switch (type) {
                // 切换
                case 1:
                    // Moving to phone entry does not call destroy, so switchAccountCallBack and
                    // type survive into the code step.
                    BranelinSDKEvents.logCustomEvent("switch_account_btn", null);
                    removeView(tourist_hint);
                    addView(mb_bind_phone);
                    break;
                // 删除
                case 2:
                    BranelinSDKEvents.logCustomEvent("click_delete_account_btn", null);
                    // Delete is issued with the prompt panel; on success the result panel opens
                    // and its confirm later calls deleteCallBack. Failures leave the prompt open.
                    deleteAccount(tourist_hint, new InnerListener<Object, Object>() {
                        @Override
                        public void onSuccessful(Object object) {
                            BranelinSDKEvents.logCustomEvent("delete_account_succ", null);
                            addView(lower_hint);
                        }

                        @Override
                        public void onFailed(InternalError internalErrorEnum) {

                        }

                        @Override
                        public void onFailed(Object object) {

                        }
                    });
                    break;
                default:
                    break;
            }
        } else if (v.getId() == R.id.btn_tourist_buqiehuan) {
            // Declining only logs an event for switch or delete, then resets and closes without
            // invoking any callback.
            switch (type) {
                case 1:
                    BranelinSDKEvents.logCustomEvent("no_switch_account_btn", null);
                    break;
                case 2:
                    BranelinSDKEvents.logCustomEvent("click_no_delete_account_btn", null);
                    break;
                default:
                    break;
            }
            destroy();
            removeView(tourist_hint);
        }
    }

    @Override
    public String getLoginType() {
        // Constant identifier for this login view variant.
        return "portrait";
    }

    @Override
    public void start() {
        // 暂时不实现
    }
}
