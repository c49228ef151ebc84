/*
 * Runs the real-name and minor play-time checks for a game and reports the outcome through a
 * RealNameListener. startVerification asks the SDK's real-name manager for the stored identity.
 * Depending on the result, it lets the player in, shows an identity form whose confirm button
 * submits a name and ID, or shows limit and hint dialogs in the activity's content view. For
 * minors it starts a worker thread that polls once a minute, using the SDK heartbeat when online,
 * or a holiday list with 20:00 and 21:00 bounds in TimeUtil.isInPlayTime when offline, and shows a
 * limit once play ends. checkRecharge queries identity again, asks the SDK whether an amount may
 * be paid, and reports the answer or shows an age-based limit hint in its own window. A single
 * instance and static flags tie the SDK callbacks, polling threads and button listeners together,
 * so each entry call rebinds state used by earlier ones.
 */
package com.sdk.ui_realname.kyvir;

import android.app.Activity;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.ui.ToastUtil;
import com.sdk.ui_realname.R;
import com.sdk.ui_realname.RealNameListener;
import com.sdk.ui_realname.RealNameUIManager;
import com.sdk.util.HolidayApi;
import com.sdk.util.TimeUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 实名认证接入
 */
public class KYRealNameUI {
    /**
     * Set on every entry call from the caller's Context. It supplies inflation, toasts, colours
     * and the window service, and is cast to Activity to reach the content view, so callers must
     * pass an Activity.
     */
    private Context context;
    /**
     * Hosts the hints that appear as separate application windows rather than inside rootView.
     * Those are the play-time-over hints and the recharge limit hints, all added with the shared
     * layoutParams.
     */
    private static WindowManager windowManager;
    //下标提示view
    private View lowerHintView;
    /**
     * The activity's content frame, looked up again on every entry call. The loading spinner,
     * form, limit dialog and most lower hints are added here and must be removed from here, not
     * from windowManager.
     */
    private static FrameLayout rootView;
    //限制弹窗标志
    private static boolean limitShown;
    //游戏是否允许  充当防止多次回调的标识
    private static boolean playAllowed;
    // Counts the checks started; the polls of an older check stop at their next pass.
    private static volatile int checks;
    //正则表达式
    private String idCardRegex = "^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
    //等待秒数
    private int waitSeconds = 0;
    //实名认证失败记录,防止相同请求
    private List<Map<String, String>> failedRecords = new ArrayList<>();
    //下标提示控件
    private TextView lowerHintText;
    //下标提示框,确认按钮;
    private Button lowerConfirmButton;
    //窗口类参数
    private static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    //下标提示框状态 用于处理下标弹窗点击
    private static int viewState = 0;
    //充值限制状态
    private static int rechargeLimitState = 0;

    /**
     * Lazy-holder singleton: the JVM initialises this nested class, and so builds the one
     * instance, on the first getInstance call.
     */
    private static class SingletonHolder {
        static KYRealNameUI instance = new KYRealNameUI();
    }

    //对外接口
    public static KYRealNameUI getInstance() {
        // Every caller gets the same object, so instance state such as failedRecords, waitSeconds
        // and the hint view fields is shared across calls and across both entry points.
        return SingletonHolder.instance;
    }

    //单例模式不允许外部创建
    private KYRealNameUI() {
    }

    /**
     * 开始认证普通接口
     *
     * @param hasNet：是否有网络
     * @param mContext
     * @param realNameCallback
     */
    @SuppressWarnings("deprecation")
    public void startVerification(final boolean hasNet, Context mContext, final RealNameListener realNameCallback) {
        LogUtil.e("addiction--begin");
        // A null context or listener ends the call with only a log line; the listener is never
        // told, and no view or SDK request is started.
        if (mContext == null) {
            LogUtil.e("context is null");
            return;
        }
        if (realNameCallback == null) {
            LogUtil.e("listener is null");
            return;
        }
        WeakReference<Context> weakReference = new WeakReference<>(mContext);
        this.context = weakReference.get();
        // The cast throws ClassCastException unless the Context is an Activity. The content view
        // found here becomes the parent for every dialog in this call.
        rootView = ((Activity) this.context).findViewById(android.R.id.content);
        //下标提示布局
        lowerHintView = View.inflate(this.context, R.layout.lower_hint, null);
        //限制提示布局
        final View limitView = View.inflate(this.context, R.layout.height_hint, null);
        //实名认证布局
        final View realNameView = View.inflate(this.context, com.sdk.ui_realname.R.layout.view_realname_ky, null);
        //关闭"X"
        ImageView close = (ImageView) realNameView.findViewById(R.id.close);
        // The hint, its text and its confirm button (set a few lines down) are stored in instance
        // fields. A later startVerification therefore rebinds them to fresh views, and threads
        // from an earlier call would touch the new ones; the check token below stops those earlier
        // polling loops.
        lowerHintText = (TextView) lowerHintView.findViewById(R.id.tv_lower_hint);
        //加载动画控制
        final View loading = View.inflate(this.context, com.sdk.ui_realname.R.layout.loading, null);
        // The limit dialog serves two roles. With the validate title it is a pass dialog whose
        // button lets the player in. With the minor_limit_login title it is a block whose button
        // reports onFailed. limitShown tells the button which role is active.
        final TextView tvTitle = (TextView) limitView.findViewById(R.id.tv_height_hint_title);
        final TextView tvHint = (TextView) limitView.findViewById(R.id.tv_height_hint_content);
        // The form fields are read only when the confirm button is clicked, not when the form is
        // shown.
        final EditText etName = (EditText) realNameView.findViewById(R.id.et_name);
        final EditText etIdNum = (EditText) realNameView.findViewById(R.id.et_idnum);
        final Button btnRealName = (Button) realNameView.findViewById(R.id.btn_confirm_realName);
        final Button limitBtn = (Button) limitView.findViewById(R.id.btn_confirm_height);
        lowerConfirmButton = (Button) lowerHintView.findViewById(R.id.btn_confirm_lower);
        // A new check has not let the player in yet, even when an earlier one did.
        playAllowed = false;
        // Token for this call. Each polling thread captured below compares it with the static
        // counter at the top of every pass. After a later call, for example checks 3 against a
        // captured 2, the old loop returns without touching any view.
        final int check = ++checks;
        // Later overlay hints of this call use this window manager. checkRecharge replaces it with
        // its own on its next call.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        // layoutParams is static and shared with checkRecharge. Both set it to the same values: an
        // application-type window, centred, sized to its content, 32-bit RGBA.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        if (rootView != null && loading.getParent() != null) rootView.removeView(loading);
        // The spinner stays in the content view until one of the query callbacks removes it.
        rootView.addView(loading);
        // The query is asynchronous. Everything after this statement, including the button
        // listeners, is wired up before any result arrives.
        BranelinSDKRealNameManager.getInstance()
                .queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
                    @Override
                    public void onFail(BranelinSDKError e) {
                        LogUtil.e("addiction--身份验证失败:" + e);
                        // On failure only a toast is shown and the listener gets no call, so the
                        // caller hears nothing about this attempt.
                        if (rootView != null && loading.getParent() != null) rootView.removeView(loading);
                        // Client code 10012 selects the network message; any other code selects
                        // the generic retry message.
                        if (e.getClientCode() != 10012)
                            ToastUtil.center("身份验证失败，请稍后重试", context);
                        else
                            ToastUtil.center("网络不佳，请联网重试", context);
                    }

                    @Override
                    public void onSuccess(BranelinSDKRealNameInfo retdata) {
                        if (rootView != null && loading.getParent() != null) rootView.removeView(loading);
                        LogUtil.d("addiction--身份验证成功：" + retdata);
                        // The age is derived from the returned birthday and is only acted on for
                        // the Verified and IDExist statuses.
                        int age = TimeUtil.getAge(retdata.getBirthday());
                        String msg = retdata.getMsg();
                        // The wait is stored in an instance field, and a later result overwrites
                        // it. The timer length is fixed from it here, so a 30-second wait gives
                        // 30000 ms with a tick every 1000 ms.
                        waitSeconds = retdata.getWaitSec();
                        // A timer is built for every result, but only the form branch starts it.
                        // With a wait of 0, its start goes straight to onFinish and re-enables the
                        // button.
                        CountDownTimer timer = new CountDownTimer(waitSeconds * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                LogUtil.d("addiction--waitWec:" + waitSeconds);
                                // The label shows the remaining whole seconds, truncated by
                                // integer division. For example, 2500 ms left shows "(2 s)". The
                                // button stays disabled until onFinish.
                                btnRealName.setText("(" + millisUntilFinished / 1000 + " s)");
                                btnRealName.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                // Restores the clickable confirm label when the wait is over, so
                                // the form can be submitted again.
                                btnRealName.setEnabled(true);
                                btnRealName.setText("确定");
                            }
                        };
                        switch (retdata.getStatus()) {
                            case Verified:
                            case IDExist:
                                // Adults are let in at once, with no prevention start and no
                                // polling.
                                if (age >= 18) {
                                    realNameCallback.onSuccessful();
                                } else {
                                    // hasNet, as the caller reports it, chooses between heartbeat
                                    // polling and the offline check from the holiday list and
                                    // clock.
                                    if (hasNet) { //联网
                                        LogUtil.d("addiction--联网检测--审核通过");
                                        // Prevention is opened before the polling thread starts,
                                        // and the thread then reads the heartbeat it provides.
                                        BranelinSDKRealNameManager.getInstance().openPrevention();
                                        // Polls the heartbeat once a minute. A NORMAL status calls
                                        // onSuccessful on the first pass only. A
                                        // missing heartbeat lets the game in once and keeps
                                        // polling. The loop ends only after a non-NORMAL status
                                        // has shown a limit.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // Set only in the non-NORMAL branch, after a limit
                                                // has been posted; the return paths end the thread
                                                // directly instead.
                                                boolean isFinish = false;
                                                while (!isFinish) {
                                                    // Checked before every pass, so a loop from an
                                                    // earlier startVerification exits within one sleep
                                                    // after a newer call.
                                                    if (check != checks) return;
                                                    // getHeatBeat is asked whether a heartbeat exists,
                                                    // but the status itself is read from the heartbeat
                                                    // class's static getStatus.
                                                    if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                                        BranelinSDKRealnameHeartBeat.Status status = BranelinSDKRealnameHeartBeat.getStatus();
                                                        switch (status) {
                                                            case NORMAL:
                                                                LogUtil.d("addiction--联网检测--不限制");
                                                                // The listener is called on this worker thread, not
                                                                // on the UI thread, so its implementation must
                                                                // accept that.
                                                                if (!playAllowed)
                                                                    realNameCallback.onSuccessful();
                                                                playAllowed = true;
                                                                break;
                                                            default:
                                                                LogUtil.d("addiction--联网检测--限制");
                                                                // A null rootView ends the thread quietly, without
                                                                // any limit view and without calling the listener.
                                                                if (rootView == null) {
                                                                    LogUtil.e("rootView is null");
                                                                    return;
                                                                }
                                                                // playAllowed is static and was reset at the start
                                                                // of this call. True means the player is already in
                                                                // the game, so a timeout hint goes up in its own
                                                                // window. False means they never got in, so the
                                                                // blocking limit dialog goes into the content view.
                                                                if (playAllowed) {
                                                                    // State 1 makes the lower confirm button ignore
                                                                    // clicks, so this timeout hint cannot be dismissed
                                                                    // by it.
                                                                    viewState = 1;
                                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            // A view that is still attached is removed first,
                                                                            // because adding an already attached view to the
                                                                            // window manager throws.
                                                                            if (lowerHintView.getParent() != null)
                                                                                windowManager.removeViewImmediate(lowerHintView);
                                                                            windowManager.addView(lowerHintView, layoutParams);
                                                                            lowerHintText.setText(R.string.minor_limit_timeout);
                                                                            lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                                        }
                                                                    });
                                                                } else {
                                                                    // Set before the dialog is posted, so by the time it
                                                                    // can be clicked, its button reports onFailed
                                                                    // instead of letting the player in.
                                                                    limitShown = true;
                                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (limitView.getParent() != null)
                                                                                rootView.removeView(limitView);
                                                                            rootView.addView(limitView);
                                                                            tvTitle.setText(R.string.minor_limit_login);
                                                                            tvHint.setText(R.string.minor_limit_header);
                                                                        }
                                                                    });
                                                                }
                                                                // Ends the loop after this final pass's sleep;
                                                                // nothing else in the loop sets it.
                                                                isFinish = true;
                                                                break;
                                                        }
                                                    } else {
                                                        LogUtil.d("addiction--联网检测--无状态");
                                                        if (!playAllowed) {
                                                            realNameCallback.onSuccessful();
                                                            playAllowed = true;
                                                        } else {
                                                            LogUtil.d("反成谜--进入游戏");
                                                        }
                                                    }
                                                    // One-minute interval between checks. An interrupt
                                                    // only prints a stack trace, and the loop goes on.
                                                    try {
                                                        Thread.sleep(60000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).start();
                                    } else { //无网
                                        LogUtil.d("addiction--无网检测");
                                        // Filled by the worker thread below and read only by that
                                        // thread, so it needs no sharing with the UI thread.
                                        final List<String> holidayTimes = new ArrayList<>();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                final String holidayCode = HolidayApi.HOLIDAY_URL;
                                                // The request address is the HOLIDAY_URL constant
                                                // followed by the year held in RealNameUIManager.
                                                String holidayTime = HolidayApi.get(holidayCode + RealNameUIManager.getInstance().year);
                                                LogUtil.d("holidayTime is " + holidayTime);
                                                // Starts empty, so an unparsable or null response
                                                // leaves obj empty. getInt("code") then throws
                                                // JSONException, which is caught, and holidayTimes
                                                // stays empty for isInPlayTime.
                                                JSONObject obj = new JSONObject();
                                                try {
                                                    obj = new JSONObject(holidayTime);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    // Only a response whose code is 0 fills the list,
                                                    // one string per element of "data". Any other code,
                                                    // or a missing key, leaves it empty.
                                                    if (obj.getInt("code") == 0) {
                                                        JSONArray jsonArray = obj.getJSONArray("data");
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            String time = jsonArray.getString(i);
                                                            holidayTimes.add(time);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // If the time check fails at once, the loop never
                                                // runs, playAllowed stays false from the reset, and
                                                // the blocking limit dialog is shown immediately.
                                                boolean hasTime = TimeUtil.isInPlayTime(holidayTimes, "20:00", "21:00");
                                                while (hasTime) {
                                                    if (check != checks) return;
                                                    LogUtil.d("addiction--无网检测--可玩");
                                                    // The check is redone before the callback. On the
                                                    // pass where play time has just ended, the player is
                                                    // still marked allowed, the thread sleeps another
                                                    // minute, and then the loop exits, so the limit can
                                                    // appear up to a minute late.
                                                    hasTime = TimeUtil.isInPlayTime(holidayTimes, "20:00", "21:00"); //循环至21点
                                                    if (!playAllowed) {
                                                        // Called on the worker thread, and only on the first
                                                        // in-time pass; every later pass sees playAllowed
                                                        // already true.
                                                        realNameCallback.onSuccessful();
                                                    }
                                                    playAllowed = true;
                                                    try {
                                                        Thread.sleep(60000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                LogUtil.d("addiction--无网检测--不可玩");
                                                // As in the online loop, a missing rootView ends the
                                                // thread without any limit view or listener call.
                                                if (rootView == null) {
                                                    LogUtil.e("rootView is null");
                                                    return;
                                                }
                                                // The same split as the online loop: an overlay
                                                // timeout hint if the player got in, otherwise the
                                                // blocking limit dialog with limitShown set.
                                                if (playAllowed) {
                                                    viewState = 1;
                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (lowerHintView.getParent() != null)
                                                                windowManager.removeViewImmediate(lowerHintView);
                                                            windowManager.addView(lowerHintView, layoutParams);
                                                            lowerHintText.setText(R.string.minor_limit_timeout);
                                                            lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                        }
                                                    });
                                                } else {
                                                    limitShown = true;
                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (limitView.getParent() != null)
                                                                rootView.removeView(limitView);
                                                            rootView.addView(limitView);
                                                            tvTitle.setText(R.string.minor_limit_login);
                                                            tvHint.setText(R.string.minor_limit_header);
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }
                                }
                                break;
                            // The three not-verified statuses share one path: toast the server
                            // message, then show the identity form.
                            case NotAuthentication: //未认证
                            case VerifyFailed:
                            case IDIllegal:
                                LogUtil.e("没有申请认证或没有认证失败:" + msg);
                                ToastUtil.center(msg, context);
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                // The form is removed first if it is still attached, so re-adding
                                // it cannot throw for a view that already has a parent.
                                if (realNameView.getParent() != null) rootView.removeView(realNameView);
                                rootView.addView(realNameView);
                                // Disables the confirm button for the server's wait time before
                                // the form can be submitted.
                                timer.start();
                                break;
                            // Verifying shows the hint in state 2, where its confirm button
                            // removes it and calls onSuccessful.
                            case Verifying:
                                LogUtil.d("addiction--认证中");
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                if (lowerHintView.getParent() != null)
                                    rootView.removeView(lowerHintView);
                                viewState = 2;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                break;
                            // The hint is added only if it is detached, and state 3 makes its
                            // confirm button just dismiss it with no listener call.
                            case SysBusy: //系统繁忙
                                LogUtil.e("正在审核/系统繁忙:" + msg);
                                if (lowerHintView.getParent() == null) rootView.addView(lowerHintView);
                                viewState = 3;
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                break;
                            // Too many failed attempts are handled like SysBusy: a dismiss-only
                            // hint, this time with a fixed string.
                            case VerifyFailedOverTimes:
                                if (lowerHintView.getParent() == null) rootView.addView(lowerHintView);
                                viewState = 3;
                                lowerHintText.setText(R.string.idInfo_over_tree_times);
                                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                break;
                            // Only a toast is shown; the listener is not called and no view is
                            // added.
                            case UnDefined:
                                if (StringUtil.isBlank(msg))
                                    ToastUtil.center("获取实名身份信息失败", context);
                                else
                                    ToastUtil.center("实名认证错误:" + msg, context);
                                break;
                        }
                    }
                });
        //确定按钮
        btnRealName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // String.valueOf turns the Editable into plain text, so the checks below compare
                // strings.
                String idNum = String.valueOf(etIdNum.getText());
                String name = String.valueOf(etName.getText());
                // Both fields must be non-blank before anything else; the check then returns
                // without contacting the SDK.
                if (StringUtil.isBlank(idNum) || StringUtil.isBlank(name)) {
                    ToastUtil.center("身份证号和姓名不能为空", context);
                    return;
                }
                // idCardRegex accepts 18 characters: a leading digit 1–9, five digits, a century
                // of 18, 19, 20 or 3 plus a digit, a two-digit year, a month 01–12, a day, three
                // digits, and a digit or X check character. For the day, 09 matches [0-2][1-9],
                // while 10, 20, 30 and 31 need their literal branches.
                if (!idNum.matches(idCardRegex)) {
                    ToastUtil.center("请输入正确格式的身份证号", context);
                    return;
                }
                // failedRecords holds every name and ID pair that the SDK rejected as VerifyFailed
                // or IDIllegal. A pair is refused locally only when both fields match, so the same
                // ID with a different name is still sent.
                for (Map<String, String> index : failedRecords) {
                    if (idNum.equals(index.get("idCard")) && name.equals(index.get("name"))) {
                        ToastUtil.center("身份证号不正确,请重新输入", context);
                        return;
                    }
                }
                if (rootView != null && loading.getParent() != null)
                    rootView.removeView(loading);
                // The spinner is added before the request and removed first thing in either
                // callback.
                rootView.addView(loading);
                // Sends the name and ID number for verification. The reply is handled
                // asynchronously in the same way as the initial query's reply.
                BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, idNum, new BranelinSDKRealNameInfoCallback() {
                    @Override
                    public void onFail(BranelinSDKError e) {
                        LogUtil.e("addiction--error--" + e);
                        if (rootView != null && loading.getParent() != null) rootView.removeView(loading);
                        // Same split as the query failure: 10012 selects the network message, any
                        // other code the retry message, with no listener call.
                        if (e.getClientCode() != 10012)
                            ToastUtil.center("认证失败，请稍后重试", context);
                        else
                            ToastUtil.center("网络不佳，请联网重试", context);
                    }

                    @Override
                    public void onSuccess(BranelinSDKRealNameInfo retdata) {
                        if (rootView != null && loading.getParent() != null) rootView.removeView(loading);
                        BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = retdata.getStatus();
                        String birthDay = retdata.getBirthday();
                        String msg = retdata.getMsg();
                        // Overwrites the shared wait with this reply's value before the timer
                        // below is built from it.
                        waitSeconds = retdata.getWaitSec();
                        LogUtil.d("addiction--info:" + retdata.toString());
                        CountDownTimer countDownTimer = new CountDownTimer(waitSeconds * 1000, 1000) {
                            @Override
                            public void onTick(long millisUntilFinished) {
                                LogUtil.d("addiction--waitWec:" + waitSeconds);
                                btnRealName.setText("(" + millisUntilFinished / 1000 + " s)");
                                btnRealName.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                btnRealName.setEnabled(true);
                                btnRealName.setText("确定");
                            }
                        };
                        // Unlike the query path, the timer starts for every result, so the confirm
                        // button is disabled for the wait whatever the status.
                        countDownTimer.start();
                        // Prevention is opened for every successful reply, before the status is
                        // known, and not only for minors.
                        BranelinSDKRealNameManager.getInstance().openPrevention();
                        switch (status) {
                            case Verified: //已认证
                            case IDExist:
                                LogUtil.d("addiction--认证成功");
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                // The form is taken down before the age decides between the adult
                                // hint and the minor handling.
                                if (realNameView.getParent() != null)
                                    rootView.removeView(realNameView);
                                int age = TimeUtil.getAge(birthDay); //生日转为年龄
                                LogUtil.d("addiction--年龄--" + age);
                                // An adult gets a state 2 hint with the validate text in red. Its
                                // confirm button removes it and calls onSuccessful; playAllowed is
                                // not touched here.
                                if (age >= 18) { //已认证已过年龄段--不限制
                                    if (lowerHintView.getParent() != null)
                                        rootView.removeView(lowerHintView);
                                    viewState = 2;
                                    rootView.addView(lowerHintView);
                                    lowerHintText.setText(R.string.validate);
                                    lowerHintText.setTextColor(context.getResources().getColor(R.color.red_2f2f));
                                } else { //已认证未过年龄段--限制
                                    // Detaches any earlier limit dialog, so each branch below can
                                    // add it again without a parent conflict.
                                    if (limitView.getParent() != null) rootView.removeView(limitView);
                                    if (hasNet) { //有网状态
                                        // Without a heartbeat, the player is let in once (the else
                                        // branch below) and no polling thread is started.
                                        if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                            LogUtil.d("addiction--查询在线状态");
                                            BranelinSDKRealnameHeartBeat.Status status1 = BranelinSDKRealnameHeartBeat.getStatus();
                                            switch (status1) {
                                                // NORMAL shows the pass dialog, with limitShown
                                                // false so its button calls onSuccessful. The thread
                                                // below then watches for a later limit.
                                                case NORMAL:
                                                    LogUtil.d("addiction--查询在线状态--normal");
                                                    limitShown = false;
                                                    rootView.addView(limitView);
                                                    tvTitle.setText(R.string.validate);
                                                    tvHint.setText(R.string.minor_limit_header);
                                                    LogUtil.d("addiction--查询在线状态");
                                                    // The first poll runs at once. While the pass dialog
                                                    // is up, a NORMAL status leaves entry to the pass
                                                    // dialog's button.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            // As in the query-path loop, only the non-NORMAL
                                                            // branch sets this after posting a limit.
                                                            boolean isFinish = false;
                                                            while (!isFinish) {
                                                                // The same stale-call check as the other loops: a
                                                                // newer startVerification ends this one at its next
                                                                // pass.
                                                                if (check != checks) return;
                                                                if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                                                    BranelinSDKRealnameHeartBeat.Status status1 = BranelinSDKRealnameHeartBeat.getStatus();
                                                                    switch (status1) {
                                                                        case NORMAL:
                                                                            // While the pass dialog is attached, or once the
                                                                            // player is already in, a NORMAL status does
                                                                            // nothing. It calls the listener only if the dialog
                                                                            // is gone without its button having set playAllowed.
                                                                            if (!playAllowed && limitView.getParent() == null) {
                                                                                realNameCallback.onSuccessful();
                                                                                playAllowed = true;
                                                                            }
                                                                            break;
                                                                        default:
                                                                            // From here on, a non-NORMAL status follows the same
                                                                            // rules as the query-path loop: an overlay timeout
                                                                            // hint in state 1 for a player already in, otherwise
                                                                            // the blocking limit dialog.
                                                                            if (rootView == null) {
                                                                                LogUtil.e("rootView is null");
                                                                                return;
                                                                            }
                                                                            if (playAllowed) {
                                                                                viewState = 1;
                                                                                ThreadUtil.runOnMainThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (lowerHintView.getParent() != null)
                                                                                            windowManager.removeViewImmediate(lowerHintView);
                                                                                        windowManager.addView(lowerHintView, layoutParams);
                                                                                        lowerHintText.setText(R.string.minor_limit_timeout);
                                                                                        lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                                                    }
                                                                                });
                                                                            } else {
                                                                                limitShown = true;
                                                                                ThreadUtil.runOnMainThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (limitView.getParent() != null)
                                                                                            rootView.removeView(limitView);
                                                                                        rootView.addView(limitView);
                                                                                        tvTitle.setText(R.string.minor_limit_login);
                                                                                        tvHint.setText(R.string.minor_limit_header);
                                                                                    }
                                                                                });
                                                                            }
                                                                            isFinish = true;
                                                                            break;
                                                                    }
                                                                } else {
                                                                    // A heartbeat that disappears mid-loop lets the
                                                                    // player in once, and polling continues.
                                                                    if (!playAllowed) {
                                                                        realNameCallback.onSuccessful();
                                                                        playAllowed = true;
                                                                    } else {
                                                                        LogUtil.d("反成谜--进入游戏");
                                                                    }
                                                                }
                                                                try {
                                                                    Thread.sleep(60000);
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }).start();
                                                    break;
                                                // A limit status at submission shows the blocking
                                                // dialog straight away, and no polling thread is
                                                // started.
                                                default: //不可玩
                                                    LogUtil.d("addiction--查询在线状态--不可玩--未进入游戏");
                                                    limitShown = true; //弹窗显示后,为true
                                                    rootView.addView(limitView);
                                                    tvTitle.setText(R.string.minor_limit_login);
                                                    tvHint.setText(R.string.minor_limit_header);
                                                    break;
                                            }
                                        } else { //查询不到在线状态
                                            // No heartbeat means the player is let in, unless an
                                            // earlier path already did so.
                                            if (playAllowed)
                                                LogUtil.d("反成谜--进入游戏");
                                            else {
                                                realNameCallback.onSuccessful();
                                                playAllowed = true;
                                            }
                                            LogUtil.d("addiction--查询不到在线状态");
                                        }
                                    } else { //无网状态
                                        LogUtil.d("addiction--无网");
                                        // The offline path refetches the holiday list the same way
                                        // as the query path; a failed parse again leaves it empty.
                                        final List<String> holidayTimes = new ArrayList<>();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String holidayCode = HolidayApi.HOLIDAY_URL;
                                                String holidayTime = HolidayApi.get(holidayCode + RealNameUIManager.getInstance().year);
                                                LogUtil.d("addiction--holidayTime is " + holidayTime);
                                                JSONObject obj = new JSONObject();
                                                try {
                                                    obj = new JSONObject(holidayTime);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    if (obj.getInt("code") == 0) {
                                                        JSONArray jsonArray = obj.getJSONArray("data");
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            String time = jsonArray.getString(i);
                                                            holidayTimes.add(time);
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                // Outside the window the loop is skipped,
                                                // playAllowed stays false, and the blocking dialog
                                                // follows.
                                                boolean hasTime = TimeUtil.isInPlayTime(holidayTimes, "20:00", "21:00");
                                                while (hasTime) {
                                                    if (check != checks) return;
                                                    LogUtil.d("addiction--可玩--进行轮询");
                                                    hasTime = TimeUtil.isInPlayTime(holidayTimes, "20:00", "21:00"); //循环至21点
                                                    // On the first in-window pass, the pass dialog is
                                                    // posted with limitShown false, so its button calls
                                                    // onSuccessful. playAllowed becomes true on that
                                                    // same pass, so later passes post nothing more.
                                                    if (!playAllowed) {
                                                        LogUtil.d("addiction--可玩--未进入游戏");
                                                        limitShown = false;
                                                        ThreadUtil.runOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                rootView.addView(limitView);
                                                                tvTitle.setText(R.string.validate);
                                                                tvHint.setText(R.string.minor_limit_header);
                                                            }
                                                        });
                                                    }
                                                    playAllowed = true;
                                                    try {
                                                        Thread.sleep(60000);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                LogUtil.d("addiction--不可玩");
                                                if (rootView == null) {
                                                    LogUtil.e("rootView is null");
                                                    return;
                                                }
                                                // After the window closes, a player marked as in the
                                                // game gets the overlay timeout hint; otherwise the
                                                // blocking limit dialog is shown.
                                                if (playAllowed) {
                                                    LogUtil.d("addiction--不可玩--游戏中");
                                                    viewState = 1;
                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (lowerHintView.getParent() != null)
                                                                windowManager.removeViewImmediate(lowerHintView);
                                                            windowManager.addView(lowerHintView, layoutParams);
                                                            lowerHintText.setText(R.string.minor_limit_timeout);
                                                            lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                        }
                                                    });
                                                } else {
                                                    LogUtil.d("addiction--不可玩--未进入游戏");
                                                    limitShown = true;
                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (limitView.getParent() != null)
                                                                rootView.removeView(limitView);
                                                            rootView.addView(limitView);
                                                            tvTitle.setText(R.string.minor_limit_login);
                                                            tvHint.setText(R.string.minor_limit_header);
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }
                                }
                                break;
                            // Only logged; the form stays up and nothing else changes.
                            case NotAuthentication:
                                LogUtil.e("addiction--没有认证申请,重新认证");
                                break;
                            case VerifyFailed:
                                // Remembers the rejected pair, so the click handler refuses it
                                // locally next time.
                                Map<String, String> record = new HashMap<>();
                                record.put("name", name);
                                record.put("idCard", idNum);
                                failedRecords.add(record);
                                LogUtil.d("addiction--认证失败");
                                // A state 3 hint with the invalid-ID text: its confirm button only
                                // dismisses it, and the form stays for another try.
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                if (lowerHintView.getParent() != null)
                                    rootView.removeView(lowerHintView);
                                viewState = 3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(R.string.idInfo_invalidate);
                                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                break;
                            case IDIllegal: //认证失败
                                // Recorded like VerifyFailed, but the hint shows the server's
                                // message instead of a fixed string.
                                Map<String, String> failed = new HashMap<>();
                                failed.put("name", name);
                                failed.put("idCard", idNum);
                                failedRecords.add(failed);
                                if (lowerHintView.getParent() != null)
                                    rootView.removeView(lowerHintView);
                                viewState = 3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                break;
                            // The hint goes up in state 2 before the form is removed, so its
                            // confirm button can later dismiss it and let the player in.
                            case Verifying: //认证中,下标弹窗提示
                                LogUtil.d("addiction--认证中");
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                if (lowerHintView.getParent() != null)
                                    rootView.removeView(lowerHintView);
                                viewState = 2;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                if (realNameView.getParent() != null)
                                    rootView.removeView(realNameView);
                                break;
                            // A busy system gets a dismiss-only state 3 hint with the server's
                            // message; the form stays.
                            case SysBusy:
                                if (lowerHintView.getParent() != null)
                                    rootView.removeView(lowerHintView);
                                viewState = 3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                break;
                            // Too many attempts gives a dismiss-only state 3 hint with a fixed
                            // string.
                            case VerifyFailedOverTimes:
                                if (lowerHintView.getParent() != null)
                                    rootView.removeView(lowerHintView);
                                viewState = 3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(R.string.idInfo_over_tree_times);
                                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                break;
                            // A blank message falls back to a generic retry text; otherwise the
                            // message is appended to a failure prefix.
                            case UnDefined:
                                if (lowerHintView.getParent() != null)
                                    rootView.removeView(lowerHintView);
                                viewState = 3;
                                rootView.addView(lowerHintView);
                                if (StringUtil.isBlank(msg)) {
                                    lowerHintText.setText("实名认证失败,请重试");
                                    lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                } else {
                                    lowerHintText.setText("实名认证失败:" + msg);
                                    lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                }
                                break;
                            // Any other status is ignored, leaving the form and spinner state
                            // unchanged.
                            default:
                                break;
                        }
                    }
                });
            }
        });
        // One listener serves both roles of the limit dialog, chosen by the static limitShown at
        // click time.
        limitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (limitShown) {
                    // When blocked, the listener is told before the dialog is removed, so onFailed
                    // runs even if rootView is null.
                    realNameCallback.onFailed();
                    if (rootView == null) {
                        LogUtil.e("rootView is null");
                        return;
                    }
                    if (limitView.getParent() != null) rootView.removeView(limitView);
                } else { //进入游戏
                    if (rootView == null) {
                        LogUtil.e("rootView is null");
                        return;
                    }
                    if (limitView.getParent() != null) rootView.removeView(limitView);
                    // Sets playAllowed after the callback so that running polls do not call
                    // onSuccessful again.
                    realNameCallback.onSuccessful();
                    playAllowed = true;
                }
            }
        });
        // viewState is static and set by whichever path showed the hint last: 1 ignores the click,
        // 2 dismisses and lets the player in, and 3 only dismisses.
        lowerConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (viewState) {
                    // Hints in state 1 were added to the window manager, not rootView, and stay in
                    // place.
                    case 1:
                        break;
                    // Removes the hint from rootView and calls onSuccessful without setting
                    // playAllowed.
                    case 2:
                        if (rootView != null && lowerHintView.getParent() != null)
                            rootView.removeView(lowerHintView);
                        realNameCallback.onSuccessful();
                        break;
                    // Only dismisses the hint; the listener is not called.
                    case 3:
                        if (rootView != null && lowerHintView.getParent() != null)
                            rootView.removeView(lowerHintView);
                        break;
                }
            }
        });
        // Closing the form counts as a failure, and onFailed is called after the form is removed.
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (realNameView.getParent() != null)
                    rootView.removeView(realNameView);
                realNameCallback.onFailed();
            }
        });
    }

    //实名认证充值接口
    public void checkRecharge(Context mContext, final int amount, final RealNameListener reChargeCallback) {
        // Unlike startVerification, the listener is checked before the context; either null value
        // ends the call with only a log line.
        if (reChargeCallback == null) {
            LogUtil.e("listener is null");
            return;
        }
        if (mContext == null) {
            LogUtil.e("context is null");
            return;
        }
        LogUtil.e("recharge--begin");
        WeakReference<Context> weakReference = new WeakReference<>(mContext);
        this.context = weakReference.get();
        // The same Activity precondition as startVerification; this also replaces the shared
        // rootView that the verification views use.
        rootView = ((Activity) this.context).findViewById(android.R.id.content);
        // Inflated here as local views, leaving the hint and confirm button fields to verification.
        // The recharge listener below therefore belongs to this new hint only.
        final View lowerHintView = View.inflate(this.context, R.layout.lower_hint, null);
        // Local views, so this call's listener and hint cannot be rebound by later calls.
        final TextView lowerHintText = (TextView) lowerHintView.findViewById(R.id.tv_lower_hint);
        final Button lowerConfirmButton = (Button) lowerHintView.findViewById(R.id.btn_confirm_lower);
        final View loading = View.inflate(this.context, com.sdk.ui_realname.R.layout.loading, null);
        // Replaces the shared window manager and rewrites the shared layoutParams with the same
        // values that startVerification uses.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        if (rootView != null && loading.getParent() != null) rootView.removeView(loading);
        // The spinner stays up until the query fails, the status is not verified, or the
        // paid-amount check answers.
        rootView.addView(loading);
        BranelinSDKRealNameManager.getInstance()
                .queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
                    @Override
                    public void onSuccess(BranelinSDKRealNameInfo retdata) {
                        LogUtil.e("addiction--queryRealnameInfo successful:" + retdata);
                        // Computed for every status, but used only to pick the limit message bands
                        // below.
                        int age = TimeUtil.getAge(retdata.getBirthday());
                        switch (retdata.getStatus()) {
                            case Verified:
                            case IDExist:
                                // Only verified identities reach the amount check, and the spinner
                                // stays until that check answers.
                                BranelinSDKRealNameManager.getInstance()
                                        .fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
                                            @Override
                                            public void onFail(BranelinSDKError e) {
                                                if (rootView != null && loading.getParent() != null)
                                                    rootView.removeView(loading);
                                                LogUtil.e("addiction--rechange error:" + e.toString());
                                                // A failed amount check shows a toast with the
                                                // client message and does not call the listener.
                                                ToastUtil.center("充值失败:" + e.getClientMessage(), context);
                                            }

                                            @Override
                                            public void onSuccess(BranelinSDKRealnamePaidAmountInfo retdata) {
                                                LogUtil.e("addiction--rechange success:" + retdata);
                                                if (rootView != null && loading.getParent() != null)
                                                    rootView.removeView(loading);
                                                // The status is read from the paid-amount class's
                                                // static getStatus, not from the retdata instance.
                                                BranelinSDKRealnamePaidAmountInfo.Status status = BranelinSDKRealnamePaidAmountInfo.getStatus();
                                                if (lowerHintView == null) {
                                                    LogUtil.e("lower_hint is null");
                                                    return;
                                                }
                                                // The hint is detached from the window manager
                                                // first, so the addView calls below cannot fail on
                                                // an attached view.
                                                if (lowerHintView.getParent() != null)
                                                    windowManager.removeViewImmediate(lowerHintView);
                                                switch (status) {
                                                    // Paying is allowed: the listener is called at once
                                                    // and no hint is shown.
                                                    case NORMAL:   //正常 没有限制
                                                        reChargeCallback.onSuccessful();
                                                        break;
                                                    // Sets the recharge state to 8, the only value the
                                                    // hint's confirm button acts on, then shows the
                                                    // under-eight hint.
                                                    case FORBIDDEN_USER_UNDER_EIGHT: //8岁以下不可以充值
                                                        rechargeLimitState = 8;
                                                        lowerHintText.setText(R.string.s8_recharge);
                                                        lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                        windowManager.addView(lowerHintView, layoutParams);
                                                        break;
                                                    // The message depends on age: 8 to 15 gets one text
                                                    // and 16 to 17 another. For example, age 12 uses
                                                    // b8s16_one_recharge and 17 uses
                                                    // b16s18_one_recharge, while any other age shows
                                                    // nothing and the listener is not called.
                                                    case FORBIDDEN_ONCE_EXCEED_LIMIT: //分次充值-单笔最大额
                                                        rechargeLimitState = 8;
                                                        if (age >= 8 && age < 16) {
                                                            lowerHintText.setText(R.string.b8s16_one_recharge);
                                                            lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                            windowManager.addView(lowerHintView, layoutParams);
                                                        } else if (age >= 16 && age < 18) {
                                                            lowerHintText.setText(R.string.b16s18_one_recharge);
                                                            lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                            windowManager.addView(lowerHintView, layoutParams);
                                                            LogUtil.e("addiction--单次大于100元");
                                                        }
                                                        break;
                                                    // The same age bands as the single-payment limit,
                                                    // using the total-amount strings; ages outside 8 to
                                                    // 17 again show nothing.
                                                    case FORBIDDEN_AMOUNT_EXCEED_LIMIT: //累计金额超过限制
                                                        rechargeLimitState = 8;
                                                        if (age >= 8 && age < 16) {
                                                            lowerHintText.setText(R.string.b8s16_total_recharge);
                                                            lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                            windowManager.addView(lowerHintView, layoutParams);
                                                        } else if (age >= 16 && age < 18) {
                                                            lowerHintText.setText(R.string.b16s18_total_recharge);
                                                            lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                                            windowManager.addView(lowerHintView, layoutParams);
                                                        }
                                                        break;
                                                    // Any other status shows a toast only; the listener
                                                    // is not called.
                                                    default:
                                                        ToastUtil.center("充值异常", context);
                                                        break;
                                                }
                                            }
                                        });
                                break;
                            // An identity that is not verified gets a toast with the server
                            // message. The spinner is removed and the listener is not called.
                            default:
                                LogUtil.d("认证失败:" + retdata.toString());
                                ToastUtil.center("实名认证失败:" + retdata.getMsg(), context);
                                if (rootView != null && loading.getParent() != null)
                                    rootView.removeView(loading);
                                break;
                        }
                    }

                    @Override
                    public void onFail(BranelinSDKError e) {
                        // Query failure removes the spinner and shows the client message, with no
                        // listener call.
                        if (rootView != null && loading.getParent() != null) rootView.removeView(loading);
                        LogUtil.e("addiction--queryRealnameInfo error:" + e);
                        ToastUtil.center("查询实名认证信息失败:" + e.getClientMessage(), context);
                    }
                });
        // Acts only when the static rechargeLimitState is 8. Nothing shown sets it back, so it
        // keeps its last value across calls.
        lowerConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                switch (rechargeLimitState) {
                    case 8: //充值受限
                        // Removes the overlay from the window manager it was added to, then
                        // reports onFailed to the recharge listener.
                        if (lowerHintView.getParent() != null)
                            windowManager.removeViewImmediate(lowerHintView);
                        reChargeCallback.onFailed();
                        break;
                }
            }
        });
    }
}
