/*
 * Base for the real-name screens. It validates a name and ID card and submits them through the
 * SDK, or queries the account's existing status, handing the results to AuthInfoCallback or
 * QueryInfoCallback, which report back through allowEntryGame, canEntryGame and the listeners. The
 * static loggedIn flag and heartBeatTask token are shared by all views. As a result, only the
 * newest heartbeat loop keeps running, and entry is granted once until showRealNameView resets
 * them.
 */
package com.ui.core.realname;

import android.content.Context;
import android.view.View;

import com.base.util.Base64;
import com.base.util.StringUtil;
import com.base.util.io.PreferencesUtil;
import com.base.util.ui.ToastUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.ui.core.BaseView;
import com.ui.core.CommonListener;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ClassUtils;
import com.ui.core.utils.ToastUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class CommonRealNameView extends BaseView {

    /**
     * Name and ID pairs the SDK rejected as VerifyFailed or IDIllegal during this view's life;
     * realnameAuthentication refuses a matching pair without sending a request.
     */
    List<Map<String, String>> invalidRecords = new ArrayList<>();
    /**
     * Whether the game has been entered; set by allowEntryGame, read by the heartbeat classes to
     * choose LIMIT_LOGIN over LIMIT_NOT_LOGIN, and cleared by showRealNameView.
     */
    static boolean loggedIn;
    // The newest view's minute heartbeat loop; any other one stops at its next run.
    static Runnable heartBeatTask;
    // 是否可以进入游戏
    public boolean canEntryGame = true;

    public CommonListener<Object, Object> addictionCallBack;
    /**
     * 外部传进来的上下文
     *
     * @param context
     */
    public CommonRealNameView(Context context) {
        super(context);
    }

    /**
     * Only the first call while loggedIn is false removes the view, logs the first-entry event and
     * calls success. loggedIn is set on every call, so repeated calls from the query heartbeat
     * loop do nothing more.
     */
    public void allowEntryGame(View view) {
        if (!loggedIn) {
            ClassUtils.RealNameLogUtil.e("allowEntryGame--身份认证成功，且在可玩的时间内，可进入游戏");
            removeView(view);
            boolean isFirstLoad =  PreferencesUtil.getBoolean(getContext(), "realname_firth_enter");
            // The event is logged only while the stored flag reads false; setting it to true keeps
            // later entries from logging it again.
            if (!isFirstLoad) {
                BranelinSDKEvents.logCustomEvent("realname_first_enter_game_ui",null);
                PreferencesUtil.putBoolean(getContext(), "realname_firth_enter",true);
            }
            if (addictionCallBack != null) {
                addictionCallBack.success(null);
            }
        }
        loggedIn = true;
    }

    public void limitTime(View view) {
        ClassUtils.RealNameLogUtil.e("limitTime--防成谜到时间");
        removeView(view);
        if (addictionCallBack != null) {
            addictionCallBack.failed(null);
        }
    }

    /**
     * 查询实名认证状态
     */
    public abstract void queryRealName();

    /**
     * 基础的实名验证功能
     *
     * @param name             姓名
     * @param idCard           身份证号
     * @param authInfoListener 返回实名认证的结果监听
     */
    public void realnameAuthentication(final View view, String name, String idCard, final InnerListener<String, Integer> authInfoListener) {
        //验证身份证
        if (StringUtil.isBlank(idCard)) {
            ToastUtil.center("身份证号不能为空", getContext());
            return;
        }
        if (StringUtil.isBlank(name)) {
            ToastUtil.center("姓名不能为空", getContext());
            return;
        }
        // Only space characters are removed, e.g. "a b" becomes "ab"; both the invalidRecords
        // check and the request use the stripped values.
        final String finalName = name.replaceAll(" ", "");
        final String finalIdCard = idCard.replaceAll(" ", "");

        Optional<Map<String, String>> onOptional = invalidRecords.stream().filter(map -> {
            if (finalIdCard.equals(map.get("idCard")) && finalName.equals(map.get("name"))) {
                return true;
            }
            return false;
        }).findFirst();
        if (onOptional.isPresent()) {
            ToastUtil.center("身份证号和名字不匹配,请重新输入", getContext());
            return;
        }

        final String upperIdCard = finalIdCard.toUpperCase();
        // Expects 18 characters: six digits starting 1-9, a century of 18, 19, 20 or 3 plus a
        // digit, two year digits, a month 01-12, a day of 01-09, 11-19, 21-29, 10, 20, 30 or 31,
        // three digits, and a final digit or X.
        Pattern pattern = Pattern.compile("^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$");
        Matcher matcher = pattern.matcher(upperIdCard);
        if (!matcher.matches()) {
            ToastUtil.center("身份证格式有误", getContext());
            return;
        }

        String idCard_base64 = Base64.encode(upperIdCard, "UTF-8");
        BranelinSDKEvents.logCustomEvent("realname_click_auth_ui", new HashMap<String, String>() {{
            put("name", finalName);
            put("idCard_base64", idCard_base64);
        }});

        addLoadingView();
        BranelinSDKRealNameManager.getInstance().realnameAuthentication(finalName, upperIdCard, new AuthInfoCallback(this, view, authInfoListener, finalName, upperIdCard));
    }

    /**
     * 查询实名认证结果
     *
     * @param infoListener 查询实名认证信息回调
     */
    public void queryRealnameInfo(final InnerListener infoListener) {
        addLoadingView();
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new QueryInfoCallback(this, infoListener));
    }

    /**
     * Turns verifyToken's result into string callbacks. Success passes an empty string. An SDK
     * error is parsed and then reported as an empty string. An InternalError shows a login toast
     * and is forwarded unchanged.
     */
    public void verifyTokenOut(final InnerListener<String, String> listener) {
        verifyToken(new InnerListener<BranelinSDKAccessToken, BranelinSDKError>() {
            @Override
            public void onSuccessful(BranelinSDKAccessToken token) {
                listener.onSuccessful("");
            }

            @Override
            public void onFailed(BranelinSDKError error) {
                parseBranelinSDKError(error);
                listener.onFailed("");
            }

            @Override
            public void onFailed(InternalError error) {
                ToastUtils.center("请登录重试", getContext());
                listener.onFailed(error);
            }
        });
    }

    public abstract String realNameType();
    public abstract void methodVerifyToken();
}
