/*
 * Runs a realname and minor play-time gate over the current Activity's content view, plus a
 * recharge gate. startRealNameCheck shows a loading view and queries the stored realname status.
 * Depending on the result it opens the input form, admits the player through the listener's
 * onSuccessful, or shows a prompt, and a submitted form goes through the same status handling. For
 * verified minors a background thread checks again every 60 s, against the heartbeat status when
 * online or against a 20:00–21:00 window and a fetched holiday list when offline, and puts up a
 * notice once play is not allowed. Static fields and the singleton hold state across checks, and
 * the prompt buttons read promptState and showing to choose between onSuccessful and onFailed.
 * startRechargeCheck queries the same status, asks verified users' paid-amount verdict, and shows
 * a notice whose button reports onFailed once a block was recorded.
 */
package com.sdk.ui_realname.portrait;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.ui.ToastUtil;
import com.branelin.sdk.gameterm.WebViewActivity;
import com.sdk.ui_realname.R;
import com.sdk.ui_realname.RealNameListener;
import com.sdk.ui_realname.RealNameUIManager;
import com.sdk.util.ClickThrottle;
import com.sdk.util.HolidayApi;
import com.sdk.util.TimeUtil;
import com.branelin.core.BranelinSDKCore;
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
 * Realname
 *
 */
public class PTRealName {

    //定义输入失败过的姓名与身份证号的list,用于判断输入时是否重复输入错误
    private List<Map<String, String>> list = new ArrayList<>();
    /**
     * Shared by both entry points and reassigned from the context at each start. The in-play
     * timeout notices and every recharge notice are added through it as separate windows. All
     * other prompts are added as children of rootView, so a view has to be removed through the
     * same route it was added by.
     */
    private static WindowManager windowManager;
    /**
     * A single static parameter object reused for every window added here. Before their first
     * addView, both entry points write the same values into it: an application-type window,
     * centred and sized to its content. Changing a field for one prompt changes it for all of
     * them.
     */
    private static WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    //定义一个用于展示防沉迷高度提示弹窗，点击确认的根view，这样做的目的可以不断重新添加这个view
    private static FrameLayout rootView;
    //定义一个控状态,用于控制点击确认时的逻辑:true表示已经在游戏中,false表示还未在游戏中
    private static boolean playing = false;
    // Counts the checks started; the polls of an older check stop at their next pass.
    private static volatile int checks;
    // The online poll thread; starting a new poll interrupts the previous one.
    private static Thread pollThread;
    //定义一个控制,用于点击弹窗确认时的逻辑:true表示已经展示过了弹窗
    private static boolean showing = false;
    /**
     * Replaced at the start of each check with the caller's context, which must be an Activity.
     * Toasts, colour lookups and activity starts in every later callback read this field. A newer
     * call, including startRechargeCheck, therefore also changes the context that older callbacks
     * use.
     */
    private Context context;
    //用于传递下期用户的验证状态:
    private static int promptState = 0;//状态:1为温馨提示,2为认证中提示,3为认证失败提示
    private static int rechargeLimitCode = 0;//当rechargeLimitCode=8说明在未成年区间使用,需要阻断充值
    /**
     * These three point at the lower-hint views of the most recent startRealNameCheck. Callbacks
     * and poll threads read the fields rather than locals, so anything that runs after a newer
     * check has started works on the newer check's views.
     */
    private TextView lowerHintText;
    private Button lowerHintButton;
    private View lowerHintView;
    /**
     * Wait time from getWaitSec of the latest realname result. It sets the length of the countdown
     * that locks the confirm button and is otherwise only logged.
     */
    private int waitSeconds = 0;
    /**
     * This flag lives on the singleton and is reset when a new form is inflated.
     */
    private boolean isChecked = false; //用于保存协议是否勾选
    /**
     * Its click listener swaps it between two drawables and flips isChecked, which the confirm
     * button requires to be true before it sends anything.
     */
    private ImageView checkBox;//协议勾选框
    private TextView userProtocol;//用户协议
    private TextView privacyProtocol;//隐私协议
    /**
     * Root of the form layout. A tap on it hides the soft keyboard, so the user can close the
     * keyboard by tapping outside the fields.
     */
    private LinearLayout ll_root;

    /**
     * Holder idiom: the instance is created on the first call, and class initialisation makes that
     * happen once. Every caller shares this object, so list and context outlive a single
     * check.
     */
    public static PTRealName getInstance() {
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {
        static PTRealName instance = new PTRealName();
    }

    /**
     * Private, so the holder's instance is the only one. The constructor sets up nothing, and each
     * check fills the fields itself.
     */
    private PTRealName() {
    }

    /**
     * Entry point for the play gate. A null context or listener only logs and returns before
     * anything is shown. Each call inflates fresh form, height-hint, lower-hint and loading views,
     * resets the protocol flag and playing, and takes a new check number, so older polls stop at
     * their next pass. The click listeners are attached to this call's fresh views after the
     * status query has been started.
     */
    public void startRealNameCheck(final boolean isNet, Context context, final RealNameListener realNameCallback) {//参数:是否联网,上下文,判断是否可以玩游戏的回调接口(回调函数中决定玩不玩游戏)
        LogUtil.e("addiction--begin");
        if (context == null) {
            LogUtil.e("context is null");
            return;
        }
        if (realNameCallback == null) {
            LogUtil.e("listener is null");
            return;
        }
        this.context = new WeakReference<>(context).get();
        //获取Activity的根视图
        rootView = ((Activity) this.context).findViewById(android.R.id.content);
        // Fresh instances for each call, since a view can have only one parent. The lower-hint
        // view and its children also go into fields, so later callbacks find them there.
        lowerHintView = View.inflate(this.context, R.layout.view_lower_hint_portrait, null);
        final View heightHint = View.inflate(this.context, R.layout.view_height_hint_portrait, null);
        final View realname = View.inflate(this.context, R.layout.view_realname_portrait, null);
        checkBox = realname.findViewById(R.id.iv_read);
        isChecked = false;
        // A new check has not let the player in yet, even when an earlier one did.
        playing = false;
        // Example: the first call stores 1 and the second stores 2. A poll started by the first
        // call then compares its 1 with checks, now 2, and returns at the top of its next pass.
        final int check = ++checks;
        userProtocol = realname.findViewById(R.id.tv_user);
        privacyProtocol = realname.findViewById(R.id.tv_privacy);
        ll_root = realname.findViewById(R.id.ll_root);
        lowerHintText = lowerHintView.findViewById(R.id.tv_lower_hint);
        final View loading = View.inflate(this.context, R.layout.loading, null);
        final TextView tv_height_hint_title = heightHint.findViewById(R.id.tv_height_hint_title);
        final TextView tv_height_hint_content = heightHint.findViewById(R.id.tv_height_hint_content);
        final EditText et_name = realname.findViewById(R.id.et_name);
        final EditText et_idnum = realname.findViewById(R.id.et_idnum);
        final Button btn_confirm_realName = realname.findViewById(R.id.btn_confirm_realName);
        TextView tv_join_qq = realname.findViewById(R.id.tv_join_qq);
        final Button btn_confirm_height = heightHint.findViewById(R.id.btn_confirm_height);
        lowerHintButton = lowerHintView.findViewById(R.id.btn_confirm_lower);

        //widow添加view的规则:
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = 1;

        if (rootView != null && loading.getParent() != null) {
            rootView.removeView(loading);
        }
        // The loading view covers the content while the status query runs, and each of its
        // callbacks removes it first.
        rootView.addView(loading);
        // Asks the realname manager for the stored status of the current user. The result decides
        // between the form, admission, a live poll or a prompt.
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                if (rootView != null && loading.getParent() != null) {
                    rootView.removeView(loading);
                }
                LogUtil.d("addiction--身份验证成功：" + info);
                // The age is worked out up front from the returned birthday but is used only in
                // the IDExist and Verified branch, where 18 and over is admitted at once.
                final int age = TimeUtil.getAge(info.getBirthday());
                final String msg = info.getMsg();
                waitSeconds = info.getWaitSec();
                // Counts down waitSeconds*1000 ms in 1000 ms steps. Each tick disables the confirm
                // button and shows the whole seconds left, so 3500 ms left reads (3 s), and
                // onFinish enables it again with its normal label. With a wait of 0 the timer goes
                // straight to onFinish. On the query path it is started only when the form is
                // shown.
                CountDownTimer mTimer = new CountDownTimer(waitSeconds * 1000, 1000) {
                    @Override
                    public void onFinish() {
                        btn_confirm_realName.setEnabled(true);
                        btn_confirm_realName.setText("确定");
                    }

                    @Override
                    public void onTick(long millisUntilFinished) {
                        LogUtil.d("addiction--waitWec:" + waitSeconds);
                        btn_confirm_realName.setText("(" + (millisUntilFinished / 1000) + " s)");
                        btn_confirm_realName.setEnabled(false);
                    }
                };
                // The statuses fall into three groups. Unverified or rejected states open the
                // form, IDExist and Verified go to the age gate, and the rest show a prompt or a
                // toast without the form.
                switch (info.getStatus()) {
                    case NotAuthentication:
                    case IDIllegal:
                    case VerifyFailed:
                        LogUtil.e("没有申请认证或没有认证失败:" + msg);
                        ToastUtil.center(msg, PTRealName.this.context);
                        if (rootView == null) {
                            LogUtil.e("rootView is null");
                            return;
                        }
                        // ViewGroup.addView throws if the child already has a parent, so each view
                        // is detached before it is added again. This remove-then-add pattern
                        // recurs for every prompt below.
                        if (realname.getParent() != null) {
                            rootView.removeView(realname);
                        }
                        rootView.addView(realname);
                        // Started only after the form is on screen, so a result that carries a
                        // wait locks the first submission for that many seconds.
                        mTimer.start();
                        break;
                    case IDExist:
                    case Verified:
                        // An adult is admitted at once, with no poll and no prompt. playing is not
                        // set on this path.
                        if (age >= 18) {
                            realNameCallback.onSuccessful();
                        } else {
                            if (isNet) {
                                LogUtil.d("addiction--联网检测--审核通过");
                                // The manager's openPrevention is called before the poll starts.
                                // Each pass of the poll then reads getHeatBeat and the static
                                // status.
                                BranelinSDKRealNameManager.getInstance().openPrevention();
                                //设置一个子线程,循环检查状态,检查到限制就结束检查
                                if (pollThread != null) {
                                    pollThread.interrupt();
                                }
                                // The online poll runs off the main thread, so every view change
                                // it makes is posted through ThreadUtil.runOnMainThread. On each
                                // pass it either admits the player once, keeps waiting, or shows a
                                // notice and stops.
                                pollThread = new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Set only after a restriction notice has been posted. The
                                        // other ways out are a stale check number, a null rootView
                                        // and an interrupt during the sleep.
                                        boolean endCheck = false;
                                        while (!endCheck) {
                                            if (check != checks) return;
                                            // A null heartbeat object means there is no status
                                            // yet, and the else branch treats that like the
                                            // unrestricted case. When the object is present, the
                                            // status comes from the static getStatus rather than
                                            // from the object itself.
                                            if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                                BranelinSDKRealnameHeartBeat.Status status = BranelinSDKRealnameHeartBeat.getStatus();
                                                switch (status) {
                                                    case NORMAL://不限制
                                                        LogUtil.d("addiction--联网检测--不限制");
                                                        // playing makes admission a one-time event. The
                                                        // first NORMAL pass calls onSuccessful and later
                                                        // passes only keep the flag set, so NORMAL at 0 s
                                                        // and again at 60 s gives a single onSuccessful.
                                                        if (!playing) {
                                                            realNameCallback.onSuccessful();
                                                        }
                                                        playing = true;
                                                        break;
                                                    default:
                                                        LogUtil.d("addiction--联网检测--限制");
                                                        if (rootView == null) {
                                                            LogUtil.e("rootView is null");
                                                            return;
                                                        }
                                                        // playing picks the prompt. During play, the timeout
                                                        // notice goes to a window with promptState 1, whose
                                                        // button does nothing. Before play, the login notice
                                                        // goes on heightHint with showing true, so its
                                                        // confirm reports onFailed. Only the start of a new
                                                        // check sets playing back to false.
                                                        if (playing) {
                                                            promptState = 1;
                                                            // The view changes are posted to the main thread because
                                                            // this code runs on the poll thread.
                                                            ThreadUtil.runOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    // WindowManager.addView throws if the view is
                                                                    // already attached. A timeout window left from an
                                                                    // earlier pass or check is therefore removed
                                                                    // synchronously before it is added again.
                                                                    if (lowerHintView.getParent() != null) {
                                                                        windowManager.removeViewImmediate(lowerHintView);
                                                                    }
                                                                    windowManager.addView(lowerHintView, layoutParams);
                                                                    lowerHintText.setText(R.string.minor_limit_timeout);
                                                                    lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                                                }
                                                            });
                                                        } else {
                                                            showing = true;
                                                            ThreadUtil.runOnMainThread(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    if (heightHint.getParent() != null) {
                                                                        rootView.removeView(heightHint);
                                                                    }
                                                                    rootView.addView(heightHint);
                                                                    tv_height_hint_title.setText(R.string.minor_limit_login);
                                                                    tv_height_hint_content.setText(R.string.minor_limit_header);
                                                                }
                                                            });
                                                        }
                                                        endCheck = true;
                                                        break;
                                                }
                                            } else {
                                                // No heartbeat yet: the player is admitted once,
                                                // exactly as in the NORMAL case, and later passes
                                                // only log.
                                                LogUtil.d("addiction--联网检测--无状态");
                                                if (!playing) {
                                                    //未玩过,进入游戏,检测状态改为已玩
                                                    realNameCallback.onSuccessful();
                                                    playing = true;
                                                } else {
                                                    LogUtil.d("反成谜--进入游戏");
                                                }
                                            }
                                            // 60000 ms is 60 s between polls. An interrupt ends
                                            // the poll.
                                            try {
                                                //60s检测一次
                                                Thread.sleep(60000);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                                return;
                                            }
                                        }
                                    }
                                });
                                pollThread.start();
                            } else {
                                LogUtil.d("addiction--无网检测");
                                //无网检测,判断依据是否是在晚上20:00-21:00
                                final List<String> holidayTime = new ArrayList<>();
                                // Fetches the holiday list for RealNameUIManager's year, then
                                // checks the 20:00–21:00 window every 60 s. It is not kept in
                                // pollThread, so only a newer check number stops it before the
                                // window closes.
                                new Thread(new Runnable() {
                                    @Override
                                    public void run() {
                                        String url = HolidayApi.HOLIDAY_URL + RealNameUIManager.getInstance().year;
                                        String jsonDate = HolidayApi.get(url);
                                        LogUtil.d("holidayTime is " + jsonDate);
                                        // An unparsable reply leaves jobj as an empty object.
                                        // getInt then throws JSONException, the second catch
                                        // swallows it, and holidayTime stays empty for the time
                                        // checks.
                                        JSONObject jobj = new JSONObject();
                                        try {
                                            jobj = new JSONObject(jsonDate);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        try {
                                            // Only a reply whose code is 0 adds dates. Each entry
                                            // of data is read as a string, so a data array of
                                            // three elements adds three strings.
                                            if (jobj.getInt("code") == 0) {
                                                JSONArray jsonArray = jobj.getJSONArray("data");
                                                for (int i = 0; i < jsonArray.length(); i++) {
                                                    holidayTime.add(jsonArray.getString(i));
                                                }
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                        // This first result decides whether the loop runs at all.
                                        // Outside the window the thread goes straight to the
                                        // prompts below with playing false, which shows the login
                                        // notice.
                                        boolean playAble = TimeUtil.isInPlayTime(holidayTime, "20:00", "21:00");
                                        // The flag is worked out again before the sleep, so the
                                        // loop ends one pass after it turns false. Example: a pass
                                        // at 20:59 finds the window open and sleeps, the 21:00
                                        // pass finds it closed but still sleeps, and the notice
                                        // appears about 120 s after the last open pass.
                                        while (playAble) {
                                            if (check != checks) return;
                                            LogUtil.d("addiction--无网检测--可玩");
                                            playAble = TimeUtil.isInPlayTime(holidayTime, "20:00", "21:00");
                                            int testTime = 60000;//1分钟检测一次
                                            if (!playing) {
                                                realNameCallback.onSuccessful();
                                            }
                                            playing = true;
                                            try {
                                                Thread.sleep(testTime);
                                            } catch (InterruptedException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        LogUtil.d("addiction--无网检测--不可玩");
                                        if (rootView == null) {
                                            LogUtil.e("rootView is null");
                                            return;
                                        }
                                        // The same split as the online poll: a player already in
                                        // the game gets the timeout window, and one not yet
                                        // admitted gets the login notice with showing set to true.
                                        if (playing) {
                                            promptState = 1;
                                            ThreadUtil.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (lowerHintView.getParent() != null) {
                                                        windowManager.removeViewImmediate(lowerHintView);
                                                    }
                                                    windowManager.addView(lowerHintView, layoutParams);
                                                    lowerHintText.setText(R.string.minor_limit_timeout);
                                                    lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                                }
                                            });
                                        } else {
                                            showing = true;
                                            ThreadUtil.runOnMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    if (heightHint.getParent() != null) {
                                                        rootView.removeView(heightHint);
                                                    }
                                                    rootView.addView(heightHint);
                                                    tv_height_hint_title.setText(R.string.minor_limit_login);
                                                    tv_height_hint_content.setText(R.string.minor_limit_header);
                                                }
                                            });
                                        }
                                    }
                                }).start();
                            }
                        }
                        break;
                    // A pending review shows the server's message with promptState 2. That
                    // prompt's confirm calls onSuccessful, so the player gets in while
                    // verification is still pending.
                    case Verifying:
                        LogUtil.d("addiction--认证中");
                        if (rootView == null) {
                            LogUtil.e("rootView is null");
                            return;
                        }
                        if (lowerHintView.getParent() != null) {
                            rootView.removeView(lowerHintView);
                        }
                        promptState = 2;
                        rootView.addView(lowerHintView);
                        lowerHintText.setText(msg);
                        lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                        break;
                    // This and the next case add the lower hint only when it has no parent, and
                    // use promptState 3, whose confirm only closes the prompt. The form is not
                    // shown on either path.
                    case SysBusy:
                        LogUtil.e("正在审核/系统繁忙:" + msg);
                        if (lowerHintView.getParent() == null) {
                            rootView.addView(lowerHintView);
                        }
                        promptState = 3;
                        lowerHintText.setText(msg);
                        lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                        break;
                    case VerifyFailedOverTimes:
                        if (lowerHintView.getParent() == null) {
                            rootView.addView(lowerHintView);
                        }
                        promptState = 3;
                        lowerHintText.setText(R.string.idInfo_over_tree_times);
                        lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                        break;
                    // Only a toast: a blank message gets the generic text, otherwise the message
                    // is appended. Nothing else is shown, and the loading view has already been
                    // removed.
                    case UnDefined:
                        if (StringUtil.isBlank(msg)) {
                            ToastUtil.center("获取实名身份信息失败", PTRealName.this.context);
                        } else {
                            ToastUtil.center("实名认证错误:" + msg, PTRealName.this.context);
                        }
                        break;
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // On a failed query only the loading view is removed and a toast is shown. Client
                // code 10012 gets the text asking the user to get online and retry, and every
                // other code gets the generic retry text.
                LogUtil.e("addiction--身份验证失败:" + error);
                if (rootView != null && loading.getParent() != null) {
                    rootView.removeView(loading);
                }
                if (error.getClientCode() != 10012) {
                    ToastUtil.center("身份验证失败，请稍后重试", PTRealName.this.context);
                } else {
                    ToastUtil.center("网络不佳，请联网重试", PTRealName.this.context);
                }
            }
        });

        btn_confirm_realName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns each field's text into a String. The input is checked in a
                // fixed order: blanks, ID format, a pair that already failed, then protocol
                // consent. The first rule that fails toasts and returns, so no request is sent.
                final String idnum = String.valueOf(et_idnum.getText());
                final String name = String.valueOf(et_name.getText());
                if (StringUtil.isBlank(idnum) || StringUtil.isBlank(name)) {
                    ToastUtil.center("身份证号和姓名不能为空", PTRealName.this.context);
                    return;
                }
                // The format check uses idCardRegex at the end of the class, which accepts only
                // 18-character values, so a 17-character entry is refused here.
                if (!idnum.matches(idCardRegex)) {
                    ToastUtil.center("请输入正确格式的身份证号", PTRealName.this.context);
                    return;
                }
                //不能使用重复两个三要素
                for (Map<String, String> map : list) {
                    if (idnum.equals(map.get("idCard")) && name.equals(map.get("name"))) {
                        ToastUtil.center("身份证号不正确,请重新输入", PTRealName.this.context);
                        return;
                    }
                }
                //未勾选协议提醒
                if (!isChecked) {
                    ToastUtil.center("请勾选用户协议", PTRealName.this.context);
                    return;
                }
                if (rootView != null && loading.getParent() != null) {
                    rootView.removeView(loading);
                }
                // Covers the form while the submission is pending, and each result callback
                // removes it first.
                rootView.addView(loading);
                // Submits the name and ID number. The result carries a status, birthday, message
                // and wait time, which the code below handles.
                BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, idnum, new BranelinSDKRealNameInfoCallback() {
                    @Override
                    public void onSuccess(BranelinSDKRealNameInfo info) {
                        if (rootView != null && loading.getParent() != null) {
                            rootView.removeView(loading);
                        }
                        BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = info.getStatus();
                        String birthday = info.getBirthday();
                        String msg = info.getMsg();
                        waitSeconds = info.getWaitSec();
                        LogUtil.d("addiction--info:" + info.toString());
                        CountDownTimer mTimer = new CountDownTimer(waitSeconds * 1000, 1000) {
                            @Override
                            public void onFinish() {
                                btn_confirm_realName.setEnabled(true);
                                btn_confirm_realName.setText("确定");
                            }

                            @Override
                            public void onTick(long millisUntilFinished) {
                                LogUtil.d("addiction--waitWec:" + waitSeconds);
                                btn_confirm_realName.setText("(" + (millisUntilFinished / 1000) + " s)");
                                btn_confirm_realName.setEnabled(false);
                            }
                        };
                        // Started for every result, so each submission locks the confirm button
                        // for the returned wait whatever the outcome.
                        mTimer.start();
                        // openPrevention is called for every result before the status is looked
                        // at.
                        BranelinSDKRealNameManager.getInstance().openPrevention();
                        switch (status) {
                            // No prompt is shown here. The form stays on screen for another try
                            // once the countdown ends.
                            case NotAuthentication:
                                LogUtil.e("addiction--没有认证申请,重新认证");
                                break;
                            case IDIllegal:
                                // The rejected pair is remembered, so the next attempt with the
                                // same pair is refused locally without a request. The prompt uses
                                // promptState 3, and the form stays underneath.
                                Map<String, String> records = new HashMap<>();
                                records.put("name", name);
                                records.put("idCard", idnum);
                                list.add(records);//记录错误数据
                                if (lowerHintView.getParent() != null) {
                                    rootView.removeView(lowerHintView);
                                }
                                promptState = 3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                break;
                            // Too many failures: a state-3 prompt with a fixed string, and the
                            // form is not removed.
                            case VerifyFailedOverTimes:
                                if (lowerHintView.getParent() != null) {
                                    rootView.removeView(lowerHintView);
                                }
                                promptState = 3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(R.string.idInfo_over_tree_times);
                                lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                break;
                            case VerifyFailed:
                                Map<String, String> records2 = new HashMap<>();
                                records2.put("name", name);
                                records2.put("idCard", idnum);
                                list.add(records2);//记录错误数据
                                LogUtil.d("addiction--认证失败");
                                // The pair is recorded before the rootView check, so it is
                                // remembered even when no prompt can be shown.
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                if (lowerHintView.getParent() != null) {
                                    rootView.removeView(lowerHintView);
                                }
                                promptState = 3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(R.string.idInfo_invalidate);
                                lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                break;
                            case Verifying:
                                LogUtil.d("addiction--认证中");
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                if (lowerHintView.getParent() != null) {
                                    rootView.removeView(lowerHintView);
                                }
                                promptState = 2;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                // Of the statuses that are not verified, Verifying is the only one
                                // that removes the form. With promptState 2, its confirm calls
                                // onSuccessful.
                                if (realname.getParent() != null) {
                                    rootView.removeView(realname);
                                }
                                break;
                            case SysBusy:
                                if (lowerHintView.getParent() != null) {
                                    rootView.removeView(lowerHintView);
                                }
                                promptState = 3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                break;
                            // Unknown result: a state-3 prompt with the server message appended
                            // when there is one, or a fixed retry text when it is blank.
                            case UnDefined:
                                if (lowerHintView.getParent() != null) {
                                    rootView.removeView(lowerHintView);
                                }
                                promptState = 3;
                                rootView.addView(lowerHintView);
                                if (StringUtil.isBlank(msg)) {
                                    lowerHintText.setText("实名认证失败,请重试");
                                    lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                } else {
                                    lowerHintText.setText("实名认证失败:" + msg);
                                    lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                }
                                break;
                            case IDExist:
                            case Verified:
                                LogUtil.d("addiction--认证成功");
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                // The form is removed before the age split, and from here the
                                // player is routed by age.
                                if (realname.getParent() != null) {
                                    rootView.removeView(realname);
                                }
                                int age = TimeUtil.getAge(birthday);
                                LogUtil.d("addiction--年龄--" + age);
                                // An adult gets a confirmation prompt with promptState 2 in the
                                // red colour, and its confirm calls onSuccessful. Unlike the query
                                // path, admission waits for that tap.
                                if (age >= 18) {
                                    if (lowerHintView.getParent() != null) {
                                        rootView.removeView(lowerHintView);
                                    }
                                    promptState = 2;
                                    rootView.addView(lowerHintView);
                                    lowerHintText.setText(R.string.validate);
                                    lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.red_2f2f));
                                } else {
                                    // A height hint left from an earlier result is detached before
                                    // one of the branches below adds it again.
                                    if (heightHint.getParent() != null) {
                                        rootView.removeView(heightHint);
                                    }
                                    if (isNet) {//联网状态
                                        // A heartbeat that is present is read once here to choose
                                        // the prompt. A null one admits the player at once and
                                        // starts a new check.
                                        if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                            LogUtil.d("addiction--查询在线状态");
                                            BranelinSDKRealnameHeartBeat.Status status2 = BranelinSDKRealnameHeartBeat.getStatus();
                                            switch (status2) {
                                                case NORMAL:
                                                    LogUtil.d("addiction--查询在线状态--normal");
                                                    // With showing false, the height-hint confirm admits
                                                    // the player, calling onSuccessful and setting
                                                    // playing, instead of reporting onFailed.
                                                    showing = false;
                                                    rootView.addView(heightHint);
                                                    tv_height_hint_title.setText(R.string.validate);
                                                    tv_height_hint_content.setText(R.string.minor_limit_header);
                                                    LogUtil.d("addiction--查询在线状态");
                                                    // The first pass runs right away. While the status
                                                    // is NORMAL it only logs; the heightHint confirm
                                                    // admits the player and sets playing.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            boolean endCheck = false;
                                                            while (!endCheck) {
                                                                if (check != checks) return;
                                                                if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                                                    BranelinSDKRealnameHeartBeat.Status status = BranelinSDKRealnameHeartBeat.getStatus();
                                                                    switch (status) {
                                                                        case NORMAL://不限制
                                                                            LogUtil.d("addiction--联网检测--不限制");
                                                                            break;
                                                                        default:
                                                                            if (rootView == null) {
                                                                                LogUtil.e("rootView is null");
                                                                                return;
                                                                            }
                                                                            if (playing) {
                                                                                promptState = 1;
                                                                                ThreadUtil.runOnMainThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (lowerHintView.getParent() != null) {
                                                                                            windowManager.removeViewImmediate(lowerHintView);
                                                                                        }
                                                                                        windowManager.addView(lowerHintView, layoutParams);
                                                                                        lowerHintText.setText(R.string.minor_limit_timeout);
                                                                                        lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                                                                    }
                                                                                });
                                                                            } else {
                                                                                showing = true;
                                                                                ThreadUtil.runOnMainThread(new Runnable() {
                                                                                    @Override
                                                                                    public void run() {
                                                                                        if (heightHint.getParent() != null) {
                                                                                            rootView.removeView(heightHint);
                                                                                        }
                                                                                        rootView.addView(heightHint);
                                                                                        tv_height_hint_title.setText(R.string.minor_limit_login);
                                                                                        tv_height_hint_content.setText(R.string.minor_limit_header);
                                                                                    }
                                                                                });
                                                                            }
                                                                            endCheck = true;
                                                                            break;
                                                                    }
                                                                } else {
                                                                    // The heartbeat has disappeared: if the player has
                                                                    // not confirmed yet, the poll admits them itself and
                                                                    // sets playing.
                                                                    if (!playing) {
                                                                        //进入游戏
                                                                        realNameCallback.onSuccessful();
                                                                        playing = true;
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
                                                    // The return skips the trailing log and the break,
                                                    // so nothing else runs after the thread starts.
                                                    return;
                                                // Restricted before play: with showing true, the
                                                // height-hint confirm reports onFailed and closes.
                                                default:
                                                    LogUtil.d("addiction--查询在线状态--不可玩--未进入游戏");
                                                    showing = true;
                                                    //可以给玩家一个提示界面
                                                    rootView.addView(heightHint);
                                                    tv_height_hint_title.setText(R.string.minor_limit_login);
                                                    tv_height_hint_content.setText(R.string.minor_limit_header);
                                                    return;
                                            }
                                        } else if (!playing) {
                                            //进入游戏
                                            realNameCallback.onSuccessful();
                                            // playing is set before the nested call, which clears
                                            // it again and takes a new check number. That call
                                            // queries the status afresh and, for a verified minor
                                            // online, starts the interruptible poll kept in
                                            // pollThread.
                                            playing = true;
                                            //重新查询,开始联网轮询检测
                                            startRealNameCheck(isNet, PTRealName.this.context, realNameCallback);
                                        } else {
                                            LogUtil.d("反成谜--进入游戏");
                                        }

                                        // Reached only when there was no heartbeat at the check
                                        // above, since both heartbeat branches return.
                                        LogUtil.d("addiction--查询不到在线状态");
                                    } else {//无网检测
                                        LogUtil.d("addiction--无网");
                                        // Offline path: the same holiday fetch and 20:00–21:00
                                        // loop as on the query path, but a player who has not yet
                                        // been admitted is first shown a confirmation instead of
                                        // being let in directly.
                                        final List<String> holidayTime = new ArrayList<>();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String url = HolidayApi.HOLIDAY_URL + RealNameUIManager.getInstance().year;
                                                String jsonDate = HolidayApi.get(url);
                                                LogUtil.d("addiction--holidayTime is " + jsonDate);
                                                JSONObject jobj = new JSONObject();
                                                try {
                                                    jobj = new JSONObject(jsonDate);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                try {
                                                    if (jobj.getInt("code") == 0) {
                                                        JSONArray jsonArray = jobj.getJSONArray("data");
                                                        for (int i = 0; i < jsonArray.length(); i++) {
                                                            holidayTime.add(jsonArray.getString(i));
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                                boolean playAble = TimeUtil.isInPlayTime(holidayTime, "20:00", "21:00");
                                                while (playAble) {
                                                    if (check != checks) return;
                                                    LogUtil.d("addiction--可玩--进行轮询");
                                                    //第二次验证仍然在可玩时间内
                                                    playAble = TimeUtil.isInPlayTime(holidayTime, "20:00", "21:00");
                                                    // The first pass inside the window posts the height
                                                    // hint with the validate title and showing false,
                                                    // and sets playing on the poll thread straight away,
                                                    // before any tap. The confirm then calls
                                                    // onSuccessful, and later passes skip this block.
                                                    if (!playing) {
                                                        LogUtil.d("addiction--可玩--未进入游戏");
                                                        showing = false;
                                                        ThreadUtil.runOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                rootView.addView(heightHint);
                                                                tv_height_hint_title.setText(R.string.validate);
                                                                tv_height_hint_content.setText(R.string.minor_limit_header);
                                                            }
                                                        });
                                                    }
                                                    playing = true;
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
                                                // Ending while playing puts up the timeout window
                                                // with promptState 1. Being outside the window from
                                                // the start shows the login notice with showing
                                                // true, whose confirm reports onFailed.
                                                if (playing) {
                                                    LogUtil.d("addiction--不可玩--游戏中");
                                                    promptState = 1;
                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (lowerHintView.getParent() != null) {
                                                                windowManager.removeViewImmediate(lowerHintView);
                                                            }
                                                            windowManager.addView(lowerHintView, layoutParams);
                                                            lowerHintText.setText(R.string.minor_limit_timeout);
                                                            lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                                        }
                                                    });
                                                } else {
                                                    LogUtil.d("addiction--不可玩--未进入游戏");
                                                    //可以给玩家一个提示界面
                                                    showing = true;
                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (heightHint.getParent() != null) {
                                                                rootView.removeView(heightHint);
                                                            }
                                                            rootView.addView(heightHint);
                                                            tv_height_hint_title.setText(R.string.minor_limit_login);
                                                            tv_height_hint_content.setText(R.string.minor_limit_header);
                                                        }
                                                    });
                                                }
                                            }
                                        }).start();
                                    }
                                }
                                break;
                        }
                    }

                    @Override
                    public void onFail(BranelinSDKError error) {
                        // The same toast choice as for a failed query: 10012 gets the get-online
                        // text and any other code the generic one. The form stays up for another
                        // try.
                        LogUtil.e("addiction--error--" + error);
                        if (rootView != null && loading.getParent() != null) {
                            rootView.removeView(loading);
                        }
                        if (error.getClientCode() != 10012) {
                            ToastUtil.center("认证失败，请稍后重试", PTRealName.this.context);
                        } else {
                            ToastUtil.center("网络不佳，请联网重试", PTRealName.this.context);
                        }
                    }
                });
            }
        });
        // The single confirm on the height hint; showing decides what it means.
        btn_confirm_height.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showing is static and written by the poll threads and the result handlers, so it
                // reflects the latest height hint set up by any check, not just this one.
                if (showing) {//显示了窗口
                    realNameCallback.onFailed();
                    if (rootView == null) {
                        LogUtil.e("rootView is null");
                        return;
                    }
                    if (heightHint.getParent() != null) {
                        rootView.removeView(heightHint);
                    }
                } else {
                    if (rootView == null) {
                        LogUtil.e("rootView is null");
                        return;
                    }
                    if (heightHint.getParent() != null) {
                        rootView.removeView(heightHint);
                    }
                    // Admission through the hint also sets playing, so a poll that later sees a
                    // restriction shows the timeout window instead of the login notice.
                    realNameCallback.onSuccessful();
                    playing = true;
                }
            }
        });
        // promptState is static and set just before each lower-hint prompt is shown, so the button
        // acts on the kind of prompt shown last.
        lowerHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (promptState) {
                    case 1:
                        break;
                    // State 2, the verifying or verified-adult prompt, closes the prompt and
                    // admits the player. It does not set playing.
                    case 2:
                        //进入游戏
                        if (rootView != null && lowerHintView.getParent() != null) {
                            rootView.removeView(lowerHintView);
                        }
                        realNameCallback.onSuccessful();
                        break;
                    // State 3, a failure, busy or over-limit prompt, only closes the prompt, which
                    // leaves any form underneath usable.
                    case 3:
                        if (rootView != null && lowerHintView.getParent() != null) {
                            rootView.removeView(lowerHintView);
                        }
                        break;
                }

            }
        });
        // Asks the core SDK to open the chat-group join flow with the current context. The boolean
        // result is only logged.
        tv_join_qq.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //游戏加入qq群方法
                boolean joinQQGroup = BranelinSDKCore.getInstance().openJoinChatGroup(PTRealName.this.context);
                if (joinQQGroup) {
                    LogUtil.e("跳转QQ群成功");
                } else {
                    LogUtil.e("跳转QQ群失败");
                }
            }
        });

        // A plain toggle. Each tap flips isChecked and swaps the drawable to match, so two taps
        // return it to unchecked.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isChecked) {
                    isChecked = false;
                    checkBox.setImageResource(R.drawable.weixuanzhong);
                } else {
                    isChecked = true;
                    checkBox.setImageResource(R.drawable.xuanzhong);
                }
            }
        });

        userProtocol.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps that ClickThrottle flags under its 500 ms setting are ignored before any
                // page is opened.
                if (ClickThrottle.isFastClick(500L)) {
                    //快速点击
                    return;
                }
                // The URL comes from the static RealNameUIManager.userProtocol, and a null or
                // empty value only logs. Otherwise the page opens in WebViewActivity with the URL
                // under the extra key url.
                String user_protocol = RealNameUIManager.userProtocol;
                LogUtil.d("用户协议:" + user_protocol);
                if (StringUtil.isNullOrEmpty(user_protocol)) {
                    LogUtil.e("地址不存在，检查配置文件是否添加'user_protocol'的值");
                    return;
                }
                Intent intent = new Intent(PTRealName.this.context, WebViewActivity.class);
                intent.putExtra("url", user_protocol);
                PTRealName.this.context.startActivity(intent);
            }
        });
        privacyProtocol.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ClickThrottle.isFastClick(500L)) {
                    //快速点击
                    return;
                }
                // Same flow as the user protocol, reading RealNameUIManager.privacyProtocol
                // instead.
                String privacy_protocol = RealNameUIManager.privacyProtocol;
                LogUtil.d("隐私协议:" + privacy_protocol);
                if (StringUtil.isNullOrEmpty(privacy_protocol)) {
                    LogUtil.e("地址不存在，检查配置文件是否添加'privacy_protocol'的值");
                    return;
                }
                Intent intent = new Intent(PTRealName.this.context, WebViewActivity.class);
                intent.putExtra("url", privacy_protocol);
                PTRealName.this.context.startActivity(intent);
            }
        });

        ll_root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard using the window token of the tapped root, which belongs
                // to the same window as the input fields.
                InputMethodManager inputManager = (InputMethodManager) PTRealName.this.context.getSystemService(Context.INPUT_METHOD_SERVICE);
                inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            }
        });
    }

    /**
     * Entry point for the recharge gate. A null listener or context only logs and returns. The
     * context must be an Activity, as in the play gate, and it replaces the shared context field.
     * The listener hears onSuccessful only for a NORMAL verdict, and onFailed only from the notice
     * button after a block has been recorded.
     */
    public void startRechargeCheck(Context context, int money, final RealNameListener reChargeCallback) {
        if (reChargeCallback == null) {
            LogUtil.e("listener is null");
            return;
        }
        if (context == null) {
            LogUtil.e("context is null");
            return;
        }
        LogUtil.e("recharge--begin");
        // The shared context field is replaced here, so realname callbacks still pending from
        // earlier checks also use this context from now on.
        this.context = new WeakReference<>(context).get();
        //获取Activity的根视图
        rootView = ((Activity) this.context).findViewById(android.R.id.content);
        // The recharge layout is inflated into local views, so the shared lowerHintView,
        // lowerHintText and lowerHintButton that a running realname poll thread reads stay its own.
        final View lowerHintView = View.inflate(this.context, R.layout.lower_hint, null);
        final TextView lowerHintText = lowerHintView.findViewById(R.id.tv_lower_hint);
        final Button lowerHintButton = lowerHintView.findViewById(R.id.btn_confirm_lower);
        final View loading = View.inflate(this.context, R.layout.loading, null);
        // money is passed to fetchPaidAmount unchanged.
        int amount = money;//校验历史充值额度

        //widow添加view的规则:
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.format = 1;

        if (rootView != null && loading.getParent() != null) {
            rootView.removeView(loading);
        }
        // On the verified path the loading view stays up until the paid-amount callback returns.
        // The other paths remove it at once.
        rootView.addView(loading);
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo info) {
                LogUtil.e("addiction--queryRealnameInfo successful:" + info);
                // The age from the stored birthday picks the wording of the over-limit notices
                // below.
                int getAge = TimeUtil.getAge(info.getBirthday());
                switch (info.getStatus()) {
                    // Any status other than Verified and IDExist ends the check with a toast and
                    // no listener call, so the recharge neither goes ahead nor reports onFailed.
                    default:
                        LogUtil.d("认证失败:" + info.toString());
                        ToastUtil.center("实名认证失败:" + info.getMsg(), PTRealName.this.context);
                        if (rootView != null && loading.getParent() != null) {
                            rootView.removeView(loading);
                        }
                        break;
                    case Verified:
                    case IDExist://认证成功
                        // Only verified users reach the paid-amount query, which returns the
                        // verdict for this amount.
                        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
                            @Override
                            public void onSuccess(BranelinSDKRealnamePaidAmountInfo info) {
                                LogUtil.e("addiction--rechange success:" + info);
                                if (rootView != null && loading.getParent() != null) {
                                    rootView.removeView(loading);
                                }
                                // The verdict is read from the static getStatus, not from the info
                                // argument.
                                BranelinSDKRealnamePaidAmountInfo.Status status = BranelinSDKRealnamePaidAmountInfo.getStatus();
                                if (lowerHintView == null) {
                                    LogUtil.e("lower_hint is null");
                                    return;
                                }
                                // A recharge notice left in the window from an earlier call is
                                // detached first, because WindowManager.addView throws for a view
                                // that is already attached.
                                if (lowerHintView.getParent() != null) {
                                    windowManager.removeViewImmediate(lowerHintView);
                                }
                                switch (status) {
                                    // Allowed: the listener hears onSuccessful, and no notice is
                                    // shown.
                                    case NORMAL: //加载游戏
                                        reChargeCallback.onSuccessful();
                                        break;
                                    case FORBIDDEN_ONCE_EXCEED_LIMIT:
                                        rechargeLimitCode = 8;
                                        // The ranges are half-open. Age 12 gets the 8–16 text, age
                                        // 16 or 17 the 16–18 text, and any other age gets no
                                        // notice, although the block code is still recorded.
                                        if (getAge >= 8 && getAge < 16) {
                                            lowerHintText.setText(R.string.b8s16_one_recharge);
                                            lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView, layoutParams);
                                        } else if (getAge >= 16 && getAge < 18) {
                                            lowerHintText.setText(R.string.b16s18_one_recharge);
                                            lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView, layoutParams);
                                            LogUtil.e("addiction--单次大于100元");
                                        }
                                        break;
                                    case FORBIDDEN_AMOUNT_EXCEED_LIMIT:
                                        rechargeLimitCode = 8;
                                        if (getAge >= 8 && getAge < 16) {
                                            lowerHintText.setText(R.string.b8s16_total_recharge);
                                            lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView, layoutParams);
                                        } else if (getAge >= 16 && getAge < 18) {
                                            lowerHintText.setText(R.string.b16s18_total_recharge);
                                            lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView, layoutParams);
                                        }
                                        break;
                                    // The under-eight block shows its notice without an age check,
                                    // using the age-free string.
                                    case FORBIDDEN_USER_UNDER_EIGHT://8岁以下用户禁止充值
                                        rechargeLimitCode = 8;
                                        lowerHintText.setText(R.string.s8_recharge);
                                        lowerHintText.setTextColor(PTRealName.this.context.getResources().getColor(R.color.black_3333));
                                        windowManager.addView(lowerHintView, layoutParams);
                                        break;
                                    // Any other verdict only toasts, and the listener is not
                                    // called.
                                    default:
                                        ToastUtil.center("充值异常", PTRealName.this.context);
                                        break;
                                }
                            }

                            @Override
                            public void onFail(BranelinSDKError error) {
                                // The paid-amount query failed: loading is removed and the client
                                // message is toasted, with no listener call.
                                if (rootView != null && loading.getParent() != null) {
                                    rootView.removeView(loading);
                                }
                                LogUtil.e("addiction--rechange error:" + error.toString());
                                ToastUtil.center("充值失败:" + error.getClientMessage(), PTRealName.this.context);
                            }
                        });
                        break;
                }
            }

            @Override
            public void onFail(BranelinSDKError error) {
                // The status query failed: loading is removed and the client message is toasted,
                // with no listener call.
                if (rootView != null && loading.getParent() != null) {
                    rootView.removeView(loading);
                }
                LogUtil.e("addiction--queryRealnameInfo error:" + error);
                ToastUtil.center("查询实名认证信息失败:" + error.getClientMessage(), PTRealName.this.context);
            }
        });

        // This listener belongs to the recharge hint only. It acts only when a block was recorded.
        // rechargeLimitCode is static and this class only ever sets it to 8, so after one block
        // every later recharge hint also closes with onFailed.
        lowerHintButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rechargeLimitCode == 8) {//阻断玩家充值
                    if (lowerHintView.getParent() != null) {
                        windowManager.removeViewImmediate(lowerHintView);
                    }
                    reChargeCallback.onFailed();
                }
            }
        });

    }

    /**
     * Accepts exactly 18 characters: a leading digit from 1 to 9 and five more digits, a century
     * prefix of 18, 19, 20 or 3 followed by any digit, two year digits, a month from 01 to 12, a
     * day of 01–09, 11–19, 21–29, 10, 20, 30 or 31, three digits, and a final digit, X or x.
     */
    private String idCardRegex = "^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
}
