/*
 * Gates game entry and purchases on the player's real-name status, age and allowed play time,
 * drawing its prompts over the current Activity. checkAddiction shows a loading view and queries
 * the real-name info. By status it shows the name/ID form, a hint, reports entry for adults, or
 * starts a background poll for minors that watches either the online heartbeat status or, offline,
 * a holiday list and a 20:00–21:00 window. checkRecharge queries the same info, then the paid
 * amount for a price, and either shows a limit prompt or reports success. Both calls rebind the
 * shared context, content frame, window manager and hint view, and the confirm buttons pick
 * onSuccessful or onFailed from the static flags gameEntered, restricted, lowerHintState and
 * rechargeState that the callbacks and poll threads set.
 */
package com.sdk.ui_realname.landscape;

import android.app.Activity;
import android.content.Context;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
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
 * A single instance holds the state both checks share. The views are inflated again on each call,
 * while the flags are static and outlive a call, so a later call sees what an earlier one left
 * behind.
 */
public class LSRealName {

    /**
     * Replaced on each call and used by every toast and resource lookup in the callbacks and poll
     * threads, so a poll from an earlier check reads the newest context.
     */
    private Context context;
    /**
     * Content frame (android.R.id.content) of the Activity last passed to either method. Being
     * static, poll threads from an earlier check add their dialogs to the frame of whichever
     * Activity was passed last.
     */
    private static FrameLayout rootView;
    /**
     * Set from the latest context and used for every prompt that must float in its own window
     * rather than inside the content frame.
     */
    private static WindowManager windowManager;
    /**
     * One params object is shared by all WindowManager prompts, and each method fills its fields
     * again before use.
     */
    private static WindowManager.LayoutParams lowerLayoutParams = new WindowManager.LayoutParams();
    /**
     * One hint view is used for several messages. Depending on the case it sits in the content
     * frame or in its own window, and lowerHintState says how its confirm button behaves.
     */
    private View lowerHintView;
    private TextView lowerHintText;
    /**
     * Picks what lowerConfirmButton does in checkAddiction: 1 leaves the hint in place, 2 removes
     * it and reports entry, 3 removes it only. It is static, so the value set by the latest status
     * applies to whichever hint view is current.
     */
    private static int lowerHintState;
    /**
     * Read when the heightHintView dialog's confirm button is tapped: true reports onFailed, false
     * reports onSuccessful. Writers set it before the dialog is posted.
     */
    private static boolean restricted;
    /**
     * InstanceHolder is loaded on the first call, so the one instance is created lazily, and JVM
     * class initialization makes that creation thread-safe.
     */
    public static LSRealName getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * Private so getInstance is the only way to reach the object.
     */
    private LSRealName() {}

    private static class InstanceHolder {
        static LSRealName instance = new LSRealName();
    }

    /**
     * Reassigned by both methods. Each binds a listener to the button it just looked up, so the
     * latest call decides what the current hint's confirm does.
     */
    private Button lowerConfirmButton;

    /**
     * Accepts exactly 18 characters: a non-zero digit and five more, a year starting 18, 19, 20 or
     * 3 plus a digit and then two digits, month 01–12, day 01–09, 11–19, 21–29, 10, 20, 30 or 31,
     * three digits, and a last digit or X/x. A 17-character entry, or one with month 13, fails.
     */
    private String idCardPattern = "^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$";
    /**
     * Name/ID pairs the server rejected as VerifyFailed or IDIllegal, each a map with the keys
     * "name" and "idCard". It lives on the singleton, so the form refuses those pairs locally
     * across checks.
     */
    private List<Map<String,String>> failedRecords = new ArrayList<>();
    /**
     * Whether entry has been reported for the current check. It decides whether a restriction
     * shows the in-game timeout window or the login-blocked dialog, and it keeps polls from
     * reporting entry twice.
     */
    private static boolean gameEntered;
    // Counts the checks started; the polls of an older check stop at their next pass.
    private static volatile int checks;
    /**
     * Seconds the form's confirm button stays locked, taken from the latest response. The
     * countdowns read it when they are built and again in their log lines.
     */
    private int waitSec = 0;

    /**
     * Set to 8 when a recharge limit is hit and cleared when the timeout overlay takes the shared
     * hint view. The recharge confirm button acts only on 8.
     */
    private static int rechargeState;//8: 充值受限
    /**
     * 查询实名信息并按认证状态与年龄进行防沉迷检测
     */
    public void checkAddiction(final boolean isNet,Context context, final RealNameListener realNameCallback) {
        LogUtil.e("addiction--begin");
        // Both checks return before any view or callback, so a null context or listener leaves the
        // caller without any result.
        if (context == null){
            LogUtil.e("context is null");
            return;
        }
        if (realNameCallback == null){
            LogUtil.e("listener is null");
            return;
        }
        WeakReference<Context> ctx = new WeakReference<>(context);
        this.context = ctx.get();

        // The context is cast to Activity to reach its content frame; any other Context type
        // throws ClassCastException here.
        rootView = ((Activity)this.context).findViewById(android.R.id.content);
        // Views are inflated anew on each call, and the listeners at the end are bound to these
        // instances, so views left from an earlier call keep their own older listeners.
        lowerHintView = View.inflate(this.context,R.layout.lower_hint,null);
        final View heightHintView = View.inflate(this.context,R.layout.height_hint,null);
        final View realNameView = View.inflate(this.context,R.layout.view_realname_landscape,null);

        lowerHintText = lowerHintView.findViewById(R.id.tv_lower_hint);
        final View loading = View.inflate(this.context,R.layout.loading,null);

        final TextView heightHintTitle = heightHintView.findViewById(R.id.tv_height_hint_title);
        final TextView heightHintContent = heightHintView.findViewById(R.id.tv_height_hint_content);
        final EditText nameInput = realNameView.findViewById(R.id.et_name);
        final EditText idNumInput = realNameView.findViewById(R.id.et_idnum);
        final Button confirmRealNameButton = realNameView.findViewById(R.id.btn_confirm_realName);
        TextView joinQqView = (TextView) realNameView.findViewById(R.id.tv_join_qq);
        final Button heightConfirmButton = heightHintView.findViewById(R.id.btn_confirm_height);
        lowerConfirmButton = lowerHintView.findViewById(R.id.btn_confirm_lower);
        // A new check has not let the player in yet, even when an earlier one did.
        gameEntered = false;
        // This call's number, captured for the poll threads below; they end at their next pass
        // once a newer check has raised checks.
        final int check = ++checks;

        // Fills the shared params as a centered, wrap-content application window. checkRecharge
        // sets the same values, so either call leaves them ready for the other.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        lowerLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lowerLayoutParams.gravity = Gravity.CENTER;
        lowerLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lowerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lowerLayoutParams.format = 1;
        if(rootView!=null){
            // Android's addView throws IllegalStateException when the child already has a parent,
            // which is why views are detached before being added throughout.
            if(loading.getParent()!=null){
                rootView.removeView(loading);
            }
        }
        rootView.addView(loading);

        //获取实名认证信息
        final CountDownTimer[] timer = {null};

        // The result arrives in a callback. timer is a one-element array so that callback can
        // store the CountDownTimer it builds in a variable the enclosing method declared final.
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                LogUtil.e("addiction--身份验证失败:" + branelinSDKError);

                if (rootView != null) {
                    if (loading.getParent() != null) {
                        rootView.removeView(loading);
                    }
                }
                // Client code 10012 gets the network retry toast and every other code the generic
                // failure toast. No listener method is called either way, so the caller gets no
                // result from a failed query.
                if (branelinSDKError.getClientCode() != 10012) {
                    ToastUtil.center("身份验证失败，请稍后重试", LSRealName.this.context);
                } else {
                    ToastUtil.center("网络不佳，请联网重试", LSRealName.this.context);
                }


            }

            @Override
            public void onSuccess(BranelinSDKRealNameInfo branelinSDKRealNameInfo) {
                // Loading is removed before the status is handled, whatever the status turns out
                // to be.
                if (rootView != null) {
                    if (loading.getParent() != null) {
                        rootView.removeView(loading);
                    }
                }
                LogUtil.d("addiction--身份验证成功：" + branelinSDKRealNameInfo);
                // Starts at 0 but is replaced at once by TimeUtil.getAge on the birthday. Only the
                // Verified/IDExist branch reads it, against the threshold of 18.
                int age = 0;
                final BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = branelinSDKRealNameInfo.getStatus();
                age = TimeUtil.getAge(branelinSDKRealNameInfo.getBirthday());
                final String msg = branelinSDKRealNameInfo.getMsg();
                // Overwrites the field, so the form's later countdown log shows this response's
                // wait.
                waitSec = branelinSDKRealNameInfo.getWaitSec();
                // Built for every status but started only when the form is shown. With waitSec 30
                // the button stays disabled for 30 000 ms while its label counts the remaining
                // seconds. With waitSec 0 the timer finishes at once and leaves the button enabled
                // with its normal label.
                timer[0] = new CountDownTimer(waitSec*1000,1000) {
                    @Override
                    public void onTick(long millisUntilFinished) {
                        LogUtil.d("addiction--waitWec:"+waitSec);
                        // millisUntilFinished / 1000 is integer division, so 2500 ms left reads as
                        // "(2 s)".
                        confirmRealNameButton.setText("("+millisUntilFinished/1000+" s)");
                        confirmRealNameButton.setEnabled(false);
                    }

                    @Override
                    public void onFinish() {
                        confirmRealNameButton.setEnabled(true);
                        confirmRealNameButton.setText("确定");

                    }
                };
                switch (status) {
                    // NotAuthentication has no body of its own, so it falls through to the
                    // IDIllegal and VerifyFailed handling: toast the message, then show the form
                    // with its countdown.
                    case NotAuthentication:
                        //提示可实名认证
                         case IDIllegal: case VerifyFailed:
                            LogUtil.e("没有申请认证或没有认证失败:"+msg);
                            // The message is toasted before the frame is checked, so it appears
                            // even when the form cannot be added.
                            ToastUtil.center(msg, LSRealName.this.context);
                            if (rootView == null) {
                                LogUtil.e("rootView is null");
                                return;
                            }
                            if (realNameView.getParent() != null) {
                                rootView.removeView(realNameView);
                            }
                            rootView.addView(realNameView);
                            // The only start of timer[0]; the form's confirm button is locked for
                            // waitSec seconds from when the form appears.
                            timer[0].start();
                            break;
                        case Verifying://添加审核中
                            LogUtil.d("addiction--认证中");
                            if (rootView == null) {
                                LogUtil.e("rootView is null");
                                return;
                            }
                            // Pending review uses state 2, so tapping the hint's confirm removes
                            // it and reports entry to the caller while the review is still open.
                            if (lowerHintView.getParent() != null) {
                                rootView.removeView(lowerHintView);
                            }
                            lowerHintState =2;
                            rootView.addView(lowerHintView);
                            lowerHintText.setText(msg);
                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                            break;
                        case SysBusy://系统繁忙/审核中，审核中需要展示相关内容
                            LogUtil.e("正在审核/系统繁忙:"+msg);
                            // Added only when not already attached; state 3 makes its confirm just
                            // remove the hint, with no callback.
                            if (lowerHintView.getParent()==null) {
                                rootView.addView(lowerHintView);
                            }
                            lowerHintState =3;
                            lowerHintText.setText(msg);
                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                            break;
                        case Verified://已认证
                        case IDExist:
                                // An age of 18 or more reports entry right away, with no dialog
                                // and no poll; 17 goes on to the minor checks below.
                                if (age>=18){
                                    realNameCallback.onSuccessful();
                                }else{
                                    // isNet comes from the caller. true polls the heartbeat status
                                    // once a minute; false fetches a holiday list and polls the
                                    // play-time window instead.
                                    if (isNet) {
                                        LogUtil.d("addiction--联网检测--审核通过");
                                        // openPrevention is called before the poll thread starts,
                                        // so it comes before the first getHeatBeat read.
                                        BranelinSDKRealNameManager.getInstance().openPrevention();
                                        // Runs on a plain background thread. It loops until a
                                        // restriction is handled, the frame is null, or a newer
                                        // check begins.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                boolean isCircle = true;
                                                while (isCircle) {
                                                    if (check != checks) return;
                                                    // A null heartbeat sends the pass to the no-status
                                                    // branch below. Otherwise the status is read through
                                                    // the heartbeat class's static getStatus.
                                                    if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                                        // 查询在线状态
                                                        BranelinSDKRealnameHeartBeat.Status heartBeatStatus = BranelinSDKRealnameHeartBeat.getStatus();
                                                        // Any status other than NORMAL counts as a
                                                        // restriction: it shows one prompt and ends the
                                                        // loop.
                                                        switch (heartBeatStatus) {
                                                            // NORMAL calls onSuccessful only while the game has
                                                            // not been entered yet.
                                                            case NORMAL:
                                                                LogUtil.d("addiction--联网检测--不限制");
                                                                if (!gameEntered) {
                                                                    realNameCallback.onSuccessful(); //进入游戏
                                                                }
                                                                gameEntered = true;
                                                                break;
                                                            default:
                                                                LogUtil.d("addiction--联网检测--限制");
                                                                // A null frame returns from run, ending this poll
                                                                // with no prompt and no callback.
                                                                if (rootView == null) {
                                                                    LogUtil.e("rootView is null");
                                                                    return;
                                                                }
                                                                // Once in game, the timeout prompt goes into its own
                                                                // window through the WindowManager with
                                                                // lowerHintState 1, so its confirm button does
                                                                // nothing and the prompt stays over the game.
                                                                if (gameEntered){
                                                                    lowerHintState =1;
                                                                    rechargeState = 0;

                                                                    // addView and the text are both posted to the
                                                                    // main thread.
                                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            lowerHintText.setText(R.string.minor_limit_timeout);
                                                                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                                                                            if (lowerHintView.getParent()!=null){
                                                                                // removeViewImmediate detaches synchronously, so the
                                                                                // addView right after it does not find the view
                                                                                // still attached to the window.
                                                                                windowManager.removeViewImmediate(lowerHintView);
                                                                            }
                                                                            windowManager.addView(lowerHintView,lowerLayoutParams);

                                                                        }
                                                                    });
                                                                }else{
                                                                    // Not yet in game: the login-blocked dialog goes
                                                                    // into the content frame instead.
                                                                    // Set before the dialog is posted, so its confirm
                                                                    // button reports onFailed.
                                                                    restricted = true;
                                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                                        @Override
                                                                        public void run() {
                                                                            if (heightHintView.getParent()!=null){
                                                                                rootView.removeView(heightHintView);
                                                                            }
                                                                            rootView.addView(heightHintView);
                                                                            heightHintTitle.setText(R.string.minor_limit_login);
                                                                            heightHintContent.setText(R.string.minor_limit_header);
                                                                        }
                                                                    });
                                                                }
                                                                // Stopping after one restriction means a single
                                                                // prompt per check; a status that turns allowed
                                                                // again later is not seen by this thread.
                                                                isCircle = false;
                                                                break;
                                                        }
                                                    }else {
                                                        // With no heartbeat, the player is let in once and
                                                        // the loop keeps running, so a heartbeat that
                                                        // appears later is still checked on the next pass.
                                                        LogUtil.d("addiction--联网检测--无状态");
                                                        if (!gameEntered) {
                                                            realNameCallback.onSuccessful();
                                                            gameEntered = true;
                                                        }else{
                                                            LogUtil.d("反成谜--进入游戏");
                                                        }
                                                    }
                                                    // Passes are a minute apart (60 000 ms). An
                                                    // interrupt only prints the trace and the loop goes
                                                    // on.
                                                    try {
                                                        Thread.sleep(1000 * 60);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                            }
                                        }).start();

                                    } else {
                                        //无网
                                        LogUtil.d("addiction--无网检测");
                                        // Filled by the thread below before isInPlayTime reads it.
                                        // It stays empty when the fetch or the parse fails.
                                        final List<String> holidays = new ArrayList<>();
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                // The request URL is HolidayApi.HOLIDAY_URL with
                                                // RealNameUIManager's year appended. The fetch runs
                                                // on this background thread, not on the main thread.
                                                String origData = HolidayApi.HOLIDAY_URL+RealNameUIManager.getInstance().year;
                                                String holidayTime = HolidayApi.get(origData);
                                                LogUtil.d("holidayTime is "+holidayTime);
                                                // Starts as an empty object so a failed parse still
                                                // leaves a value. getInt("code") on the empty object
                                                // then throws JSONException, which the next catch
                                                // absorbs, leaving holidays empty.
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject = new JSONObject(holidayTime);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    // Only code 0 copies the data array: code 0 with
                                                    // three strings in data adds three entries, and any
                                                    // other code adds none.
                                                    if (jsonObject.getInt("code")==0){
                                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                        for (int i = 0;i<jsonArray.length();i++){
                                                            holidays.add(jsonArray.getString(i));
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                                // If the window is closed at the first test, the
                                                // loop never runs, gameEntered is still false, and
                                                // the login-blocked dialog follows.
                                                boolean isCircle = TimeUtil.isInPlayTime(holidays, "20:00", "21:00");
                                                while (isCircle) {
                                                    if (check != checks) return;
                                                    //可以进入游戏，轮询
                                                    LogUtil.d("addiction--无网检测--可玩");
                                                    // Refreshed before entry is reported. The pass on
                                                    // which the window closes still reports entry if it
                                                    // has not been reported, sleeps a minute, then exits
                                                    // to the restriction below, which finds gameEntered
                                                    // true and shows the timeout window.
                                                    isCircle = TimeUtil.isInPlayTime(holidays, "20:00", "21:00");
                                                    if (!gameEntered){
                                                        realNameCallback.onSuccessful();
                                                    }
                                                    gameEntered = true;
                                                    try {
                                                        Thread.sleep(1000 * 60);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                //不在可游戏时间，需要多加识别，更改界面
                                                LogUtil.d("addiction--无网检测--不可玩");
                                                if (rootView == null) {
                                                    LogUtil.e("rootView is null");
                                                    return;
                                                }
                                                // As in the online poll, gameEntered picks the
                                                // prompt: in game, the timeout window with state 1;
                                                // not yet, the login-blocked dialog with restricted
                                                // set.
                                                if (gameEntered){
                                                    rechargeState = 0;
                                                    lowerHintState =1;

                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (lowerHintView.getParent()!=null){
                                                                windowManager.removeViewImmediate(lowerHintView);
                                                            }
                                                            windowManager.addView(lowerHintView,lowerLayoutParams);
                                                            lowerHintText.setText(R.string.minor_limit_timeout);
                                                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));

                                                        }
                                                    });
                                                }else{
                                                    restricted = true;
                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (heightHintView.getParent()!=null){
                                                                rootView.removeView(heightHintView);
                                                            }
                                                            rootView.addView(heightHintView);
                                                            heightHintTitle.setText(R.string.minor_limit_login);
                                                            heightHintContent.setText(R.string.minor_limit_header);
                                                        }
                                                    });
                                                }

                                            }
                                        }).start();

                                    }
                                }
                            break;
                        // Too many failed attempts: the hint shows the over-limit text with state
                        // 3, so confirm only removes it and the caller gets no callback.
                        case VerifyFailedOverTimes:
                            if (lowerHintView.getParent()==null) {
                                rootView.addView(lowerHintView);
                            }
                            lowerHintState =3;
                            lowerHintText.setText(R.string.idInfo_over_tree_times);
                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                            break;
                        // Shows only a toast, with the server message when it is not blank. No
                        // view is added and no listener method is called.
                        case UnDefined:
                            if (StringUtil.isBlank(msg)){
                                ToastUtil.center("获取实名身份信息失败",LSRealName.this.context);
                            }else{
                                ToastUtil.center("实名认证错误:"+msg,LSRealName.this.context);
                            }

                            break;
                }

            }
        });

        // Checks in this order: both fields present, the ID matches idCardPattern, then the pair
        // is not in failedRecords. Each failure toasts and returns before any request is sent.
        confirmRealNameButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns each field's Editable into its current text.
                String idCard = String.valueOf(idNumInput.getText());
                String name = String.valueOf(nameInput.getText());
                if (StringUtil.isBlank(idCard)||StringUtil.isBlank(name)){
                    ToastUtil.center("身份证号和姓名不能为空",LSRealName.this.context);
                    return;
                }
                //判断身份证格式
                if (!idCard.matches(idCardPattern)){
                    // String.matches must match the whole input, so surrounding spaces or an extra
                    // character make the entry fail.
                    ToastUtil.center("请输入正确格式的身份证号",LSRealName.this.context);
                    return;
                }
                //判断错误队列是否存在
                for (Map<String,String> failedRecord : failedRecords) {
                    // A pair matches only when both the ID and the name equal a recorded failure;
                    // the same ID with a different name is still submitted.
                    if (idCard.equals(failedRecord.get("idCard")) && name.equals(failedRecord.get("name"))) {
                        ToastUtil.center("身份证号不正确,请重新输入", LSRealName.this.context);
                        return;
                    }
                }
                if(rootView!=null){
                    if(loading.getParent()!=null){
                        rootView.removeView(loading);
                    }
                }
                // Loading covers the form during the request and is taken away in both callbacks.
                rootView.addView(loading);
                //提交实名认证
                BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, idCard, new BranelinSDKRealNameInfoCallback() {
                    @Override
                    public void onFail(BranelinSDKError branelinSDKError) {
                        // On failure the form stays up for another try, and no listener method is
                        // called.
                        LogUtil.e("addiction--error--"+branelinSDKError);
                        if (rootView!=null){
                            if(loading.getParent()!=null){
                                rootView.removeView(loading);
                            }
                        }
                        // The same 10012 split as the query failure, with wording for the
                        // submission.
                        if (branelinSDKError.getClientCode() != 10012) {
                            ToastUtil.center("认证失败，请稍后重试", LSRealName.this.context);
                        } else {
                            ToastUtil.center("网络不佳，请联网重试", LSRealName.this.context);
                        }
                    }

                    @Override
                    public void onSuccess(BranelinSDKRealNameInfo branelinSDKRealNameInfo) {
                        if (rootView!=null){
                            if(loading.getParent()!=null){
                                rootView.removeView(loading);
                            }
                        }
                        final BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = branelinSDKRealNameInfo.getStatus();
                        String birthday = branelinSDKRealNameInfo.getBirthday();
                        String msg = branelinSDKRealNameInfo.getMsg();
                        // The returned wait replaces the field. The timer below locks the button
                        // for that many seconds, whatever the status.
                        waitSec = branelinSDKRealNameInfo.getWaitSec();
                        LogUtil.d("addiction--info:" + branelinSDKRealNameInfo.toString());
                        CountDownTimer countDownTimer = new CountDownTimer(waitSec*1000,1000) {
                            @Override
                            public void onTick(long l) {
                                LogUtil.d("addiction--waitWec:"+waitSec);
                                confirmRealNameButton.setText("("+l/1000+" s)");
                                confirmRealNameButton.setEnabled(false);
                            }

                            @Override
                            public void onFinish() {
                                confirmRealNameButton.setEnabled(true);
                                confirmRealNameButton.setText("确定");

                            }
                        };
                        // Started before the switch, so even a Verified result locks the form's
                        // button. openPrevention then runs for every status.
                        countDownTimer.start();

                        //开启防沉迷
                        BranelinSDKRealNameManager.getInstance().openPrevention();

                        switch (status){
                            //这些都代表用户已经认证不需要再次认证
                            case Verified:case IDExist:
                                // A verified or existing ID closes the form, then branches on age.
                                LogUtil.d("addiction--认证成功");
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                if (realNameView.getParent() != null) {
                                    rootView.removeView(realNameView);
                                }
                                //岁数
                                int age = TimeUtil.getAge(birthday);
                                LogUtil.d("addiction--年龄--"+age);

                                // An adult sees the validate hint with state 2; entry is reported
                                // only when its confirm button is tapped.
                                if (age>=18){
                                    if (lowerHintView.getParent()!=null){
                                        rootView.removeView(lowerHintView);
                                    }
                                    lowerHintState =2;
                                    rootView.addView(lowerHintView);
                                    lowerHintText.setText(R.string.validate);
                                    lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.red_2f2f));
                                }else{
                                    // Detached first so each later addView of this dialog in this
                                    // branch can succeed.
                                    if (heightHintView.getParent()!=null){
                                        rootView.removeView(heightHintView);
                                    }
                                    //联网获取允许待遇
                                    if (isNet) {
                                        // Unlike the query path, the heartbeat is read once here
                                        // to choose the first dialog before any poll starts.
                                        if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                            LogUtil.d("addiction--查询在线状态");
                                            final BranelinSDKRealnameHeartBeat.Status heartBeatStatus = BranelinSDKRealnameHeartBeat.getStatus(); // 查询在线状态
                                            switch (heartBeatStatus) {
                                                // Allowed now: the dialog is shown with restricted
                                                // false, and polling starts as well. Entry is
                                                // reported when the dialog is tapped.
                                                case NORMAL:
                                                    LogUtil.d("addiction--查询在线状态--normal");
                                                    //可进入游戏
                                                    restricted = false;
                                                    rootView.addView(heightHintView);
                                                    heightHintTitle.setText(R.string.validate);
                                                    heightHintContent.setText(R.string.minor_limit_header);
                                                    LogUtil.d("addiction--查询在线状态");
                                                    // Polls once a minute, like the query-path poll, and
                                                    // stops on a newer check, a restriction or a null
                                                    // frame.
                                                    new Thread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            boolean isCircle = true;
                                                            while (isCircle){
                                                                if (check != checks) return;
                                                                if (BranelinSDKRealNameManager.getInstance().getHeatBeat()!=null){
                                                                    // 查询在线状态
                                                                    BranelinSDKRealnameHeartBeat.Status currentStatus = BranelinSDKRealnameHeartBeat.getStatus();
                                                                    switch (currentStatus){
                                                                        case NORMAL:
                                                                            // Entry comes from the dialog's confirm button. The
                                                                            // poll reports it only if the dialog is gone without it.
                                                                            if (!gameEntered && heightHintView.getParent() == null) {
                                                                                realNameCallback.onSuccessful();
                                                                                gameEntered = true;
                                                                            }
                                                                            break;
                                                                        // A restriction while in game shows the timeout
                                                                        // window. Before entry it replaces the allowed
                                                                        // dialog with the login-blocked one, setting
                                                                        // restricted first so a tap reports onFailed.
                                                                        default:
                                                                            //受限：已进入游戏则弹出超时提示，否则提示不可登录
                                                                            if (rootView!=null){
                                                                                if (gameEntered){
                                                                                    rechargeState = 0;
                                                                                    lowerHintState =1;

                                                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (lowerHintView.getParent()!=null){
                                                                                                windowManager.removeViewImmediate(lowerHintView);
                                                                                            }
                                                                                            windowManager.addView(lowerHintView,lowerLayoutParams);
                                                                                            lowerHintText.setText(R.string.minor_limit_timeout);
                                                                                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));

                                                                                        }
                                                                                    });
                                                                                }else{
                                                                                    restricted = true;
                                                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                                                        @Override
                                                                                        public void run() {
                                                                                            if (heightHintView.getParent()!=null){
                                                                                                rootView.removeView(heightHintView);
                                                                                            }
                                                                                            rootView.addView(heightHintView);
                                                                                            heightHintTitle.setText(R.string.minor_limit_login);
                                                                                            heightHintContent.setText(R.string.minor_limit_header);

                                                                                        }
                                                                                    });
                                                                                }
                                                                            }else{
                                                                                LogUtil.e("rootView is null");
                                                                                return;
                                                                            }
                                                                            // One restriction ends this poll, as in the query
                                                                            // path.
                                                                            isCircle = false;
                                                                            break;
                                                                    }
                                                                }else {
                                                                    // With no heartbeat, entry is reported on this pass
                                                                    // if nothing has reported it, even while the allowed
                                                                    // dialog is still showing.
                                                                    if (!gameEntered){
                                                                        realNameCallback.onSuccessful();
                                                                        gameEntered = true;
                                                                    }else{
                                                                        LogUtil.d("反成谜--进入游戏");
                                                                    }
                                                                }
                                                                try {
                                                                    Thread.sleep(1000*60);
                                                                } catch (InterruptedException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        }
                                                    }).start();
                                                    break;
                                                // Restricted from the start: the login-blocked
                                                // dialog is shown at once and no poll starts, so
                                                // tapping it reports onFailed.
                                                default:
                                                    LogUtil.d("addiction--查询在线状态--不可玩--未进入游戏");
                                                    restricted = true;
                                                    //不可进入游戏，需要多加识别，更改界面
                                                    rootView.addView(heightHintView);
                                                    heightHintTitle.setText(R.string.minor_limit_login);
                                                    heightHintContent.setText(R.string.minor_limit_header);

                                                    break;
                                            }

                                        }else{
                                            //查询不到在线状态
                                            if (!gameEntered) {
                                                // No heartbeat: entry is reported at most once
                                                // per check, because gameEntered is static.
                                                realNameCallback.onSuccessful();
                                                gameEntered = true;
                                            }else{
                                                LogUtil.d("反成谜--进入游戏");
                                            }
                                            LogUtil.d("addiction--查询不到在线状态");
                                        }
                                    } else {
                                        //无网
                                        LogUtil.d("addiction--无网");
                                        //加一时间识别
                                        final List<String> holidays = new ArrayList<>();
                                        // Offline minors get the same holiday fetch and
                                        // play-window loop as the query path; only the handling
                                        // before entry differs.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                String origData = HolidayApi.HOLIDAY_URL+RealNameUIManager.getInstance().year;
                                                String holidayTime = HolidayApi.get(origData);
                                                LogUtil.d("addiction--holidayTime is "+holidayTime);
                                                JSONObject jsonObject = new JSONObject();
                                                try {
                                                    jsonObject = new JSONObject(holidayTime);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }

                                                try {
                                                    if (jsonObject.getInt("code")==0){
                                                        JSONArray jsonArray = jsonObject.getJSONArray("data");
                                                        for (int i = 0;i<jsonArray.length();i++){
                                                            holidays.add(jsonArray.getString(i));
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }


                                                // The same 20:00 and 21:00 bounds as the query path.
                                                // A closed window at the first test skips the loop
                                                // and leads straight to the login-blocked dialog.
                                                boolean isCircle = TimeUtil.isInPlayTime(holidays, "20:00", "21:00");
                                                while (isCircle) {
                                                    if (check != checks) return;
                                                    //可以进入游戏，轮询
                                                    LogUtil.d("addiction--可玩--进行轮询");
                                                    isCircle = TimeUtil.isInPlayTime(holidays, "20:00", "21:00");
                                                    // Before entry, the allowed dialog is posted with
                                                    // restricted false and entry is left to its confirm
                                                    // button. gameEntered is set right after, so later
                                                    // passes post nothing, and a window that closes
                                                    // later leads to the timeout window rather than the
                                                    // login-blocked dialog.
                                                    if (!gameEntered){
                                                        LogUtil.d("addiction--可玩--未进入游戏");
                                                        restricted = false;
                                                        ThreadUtil.runOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                // Added without a parent check. The dialog was
                                                                // detached on the main thread before this thread
                                                                // started, and this branch runs once per check.
                                                                rootView.addView(heightHintView);
                                                                heightHintTitle.setText(R.string.validate);
                                                                heightHintContent.setText(R.string.minor_limit_header);
                                                            }
                                                        });
                                                    }
                                                    gameEntered = true;
                                                    try {
                                                        Thread.sleep(1000 * 60);
                                                    } catch (InterruptedException e) {
                                                        e.printStackTrace();
                                                    }
                                                }
                                                //不在可游戏时间，需要多加识别，更改界面
                                                LogUtil.d("addiction--不可玩");
                                                // A null frame ends the thread with no prompt, as in
                                                // the other polls.
                                                if (rootView == null) {
                                                    LogUtil.e("rootView is null");
                                                    return;
                                                }
                                                // The player counts as in game here also when only
                                                // the allowed dialog was posted, so the timeout
                                                // window is what appears.
                                                if (gameEntered){
                                                    LogUtil.d("addiction--不可玩--游戏中");
                                                    rechargeState = 0;
                                                    lowerHintState =1;

                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (lowerHintView.getParent()!=null){
                                                                windowManager.removeViewImmediate(lowerHintView);
                                                            }
                                                            windowManager.addView(lowerHintView,lowerLayoutParams);
                                                            lowerHintText.setText(R.string.minor_limit_timeout);
                                                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));

                                                        }
                                                    });
                                                }else{
                                                    LogUtil.d("addiction--不可玩--未进入游戏");
                                                    restricted = true;
                                                    ThreadUtil.runOnMainThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            if (heightHintView.getParent()!=null){
                                                                rootView.removeView(heightHintView);
                                                            }
                                                            rootView.addView(heightHintView);
                                                            heightHintTitle.setText(R.string.minor_limit_login);
                                                            heightHintContent.setText(R.string.minor_limit_header);

                                                        }
                                                    });
                                                }

                                            }
                                        }).start();

                                    }
                                }
                                break;
                            // Only logs. The form stays on screen with the countdown started
                            // above.
                            case NotAuthentication:
                                //实名认证失败，重新实名认证
                                LogUtil.e("addiction--没有认证申请,重新认证");
                                break;
                            case VerifyFailed:
                                // Records the exact name and ID so the form refuses this pair
                                // locally next time. Within this code, entries are only ever added
                                // to the list.
                                Map<String,String> map = new HashMap<>();
                                map.put("name",name);
                                map.put("idCard",idCard);
                                failedRecords.add(map);
                                //认证失败记录name与idCard
                                LogUtil.d("addiction--认证失败");
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                // The form stays underneath. State 3 makes the hint's confirm
                                // remove only the hint, leaving the form for a new entry.
                                if (lowerHintView.getParent()!=null){
                                    rootView.removeView(lowerHintView);
                                }
                                lowerHintState =3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(R.string.idInfo_invalidate);
                                lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));

                                break;
                            // Records the pair the same way as VerifyFailed but shows the server
                            // message instead of the fixed invalid text.
                            case IDIllegal: {
                                Map<String,String> failedRecord = new HashMap<>();
                                failedRecord.put("name",name);
                                failedRecord.put("idCard",idCard);
                                failedRecords.add(failedRecord);
                                if (lowerHintView.getParent()!=null){
                                    rootView.removeView(lowerHintView);
                                }
                                lowerHintState =3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                                break;
                            }
                            // Pending review: a hint with state 2 is shown and the form is
                            // removed, so tapping confirm reports entry.
                            case Verifying://添加审核中
                                LogUtil.d("addiction--认证中");
                                if (rootView == null) {
                                    LogUtil.e("rootView is null");
                                    return;
                                }
                                if (lowerHintView.getParent()!=null){
                                    rootView.removeView(lowerHintView);
                                }
                                lowerHintState =2;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                                if (realNameView.getParent()!=null){
                                    rootView.removeView(realNameView);
                                }

                                break;
                            // Busy: the server message with state 3. The form is kept for a retry.
                            case SysBusy://系统繁忙,稍后重试
                                if (lowerHintView.getParent()!=null){
                                    rootView.removeView(lowerHintView);
                                }
                                lowerHintState =3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(msg);
                                lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));

                                break;
                            // Over the attempt limit: fixed text with state 3, and the form is
                            // kept.
                            case VerifyFailedOverTimes:

                                if (lowerHintView.getParent()!=null){
                                    rootView.removeView(lowerHintView);
                                }
                                lowerHintState =3;
                                rootView.addView(lowerHintView);
                                lowerHintText.setText(R.string.idInfo_over_tree_times);
                                lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                                break;
                            // Any undefined result shows a failure hint, appending the server
                            // message when it is not blank.
                            case UnDefined:

                                if (lowerHintView.getParent()!=null){
                                    rootView.removeView(lowerHintView);
                                }
                                lowerHintState =3;
                                rootView.addView(lowerHintView);
                                if (StringUtil.isBlank(msg)){
                                    lowerHintText.setText("实名认证失败,请重试");
                                    lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                                }else{
                                    lowerHintText.setText("实名认证失败:"+msg);
                                    lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                                }
                                break;
                        }
                    }
                });
            }
        });

        // restricted is read at tap time. true removes the dialog and reports onFailed; false
        // removes it, reports onSuccessful and marks the game entered.
        heightConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (restricted){
                    // Reported before the null-frame check, so the caller hears onFailed even when
                    // the dialog cannot be removed.
                    realNameCallback.onFailed();
                    if (rootView == null) {
                        LogUtil.e("rootView is null");
                        return;
                    }
                    if (heightHintView.getParent()!=null){
                        rootView.removeView(heightHintView);
                    }
                }else{
                    if (rootView == null) {
                        LogUtil.e("rootView is null");
                        return;
                    }
                    if (heightHintView.getParent()!=null){
                        rootView.removeView(heightHintView);
                    }
                    realNameCallback.onSuccessful();
                    // Setting gameEntered here stops the polls from reporting entry a second time
                    // and turns a later restriction into the timeout window.
                    gameEntered = true;
                }


            }
        });

        lowerConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (lowerHintState){
                    // State 1 is the in-game timeout window added through the WindowManager; a tap
                    // leaves it where it is.
                    case 1:
                        break;
                    // State 2 (adult validated, or review pending) removes the hint from the frame
                    // and reports entry. This case does not set gameEntered.
                    case 2:
                        if (rootView != null && lowerHintView.getParent()!=null){
                            rootView.removeView(lowerHintView);
                        }
                        realNameCallback.onSuccessful();
                        break;
                    // State 3 (errors, busy, attempt limit) only removes the hint; the caller gets
                    // no callback.
                    case 3:
                        if (rootView != null && lowerHintView.getParent()!=null){
                            rootView.removeView(lowerHintView);
                        }
                        break;
                }
            }
        });
        // Opens the chat group through the SDK core and only logs whether that worked.
        joinQqView.setOnClickListener(new View.OnClickListener() {
            @Override
                    public void onClick(View v) {
                boolean joined = BranelinSDKCore.getInstance().openJoinChatGroup(LSRealName.this.context);
                if (joined) {
                    LogUtil.e("跳转QQ群成功");
                }else{
                    LogUtil.e("跳转QQ群失败");
                }
            }
        });
    }

    /**
     * 实名信息查询失败时提示
     * 已认证时判断充值金额是否超过限额，否则提示
     * @param context
     * @param price
     * @param reChargeCallback
     */
    public void checkRecharge(Context context, final int price, final RealNameListener reChargeCallback) {
        // Returns before any UI or callback, so a null listener or context leaves the caller
        // without a result.
        if (reChargeCallback == null){
            LogUtil.e("listener is null");
            return;
        }
        if (context == null){
            LogUtil.e("context is null");
            return;
        }
        LogUtil.e("recharge--begin");
        WeakReference<Context> wContext = new WeakReference<>(context);
        this.context = wContext.get();
        // Overwrites the shared frame, window manager and hint view. A minor poll started by
        // checkAddiction then shows its later prompts with these new objects.
        rootView = ((Activity)this.context).findViewById(android.R.id.content);

        lowerHintView = View.inflate(this.context,R.layout.lower_hint,null);

        lowerHintText = lowerHintView.findViewById(R.id.tv_lower_hint);
        // This button belongs to the hint inflated just above. Its listener, bound at the end,
        // reacts only to rechargeState 8.
        lowerConfirmButton = lowerHintView.findViewById(R.id.btn_confirm_lower);
        final View loading = View.inflate(this.context,R.layout.loading,null);

        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        lowerLayoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        lowerLayoutParams.gravity = Gravity.CENTER;
        lowerLayoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
        lowerLayoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lowerLayoutParams.format = 1;
        if(rootView!=null){
            if(loading.getParent()!=null){
                rootView.removeView(loading);
            }
        }
        rootView.addView(loading);
        // Loading stays until fetchPaidAmount answers for verified players, or until this query
        // fails or returns any other status.
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo branelinSDKRealNameInfo) {
                LogUtil.e("addiction--queryRealnameInfo successful:" + branelinSDKRealNameInfo);
                // Age is computed once and captured for the limit branches below.
                final int age = TimeUtil.getAge(branelinSDKRealNameInfo.getBirthday());
                BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = branelinSDKRealNameInfo.getStatus();
                switch (status) {
                    //这些都代表用户已经认证不需要再次认证
                    case Verified:
                    case IDExist:
                        // Only Verified and IDExist reach the amount check; price is passed to
                        // fetchPaidAmount unchanged.
                        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(price, new BranelinSDKFetchPaidAmountCallback() {
                            @Override
                            public void onSuccess(BranelinSDKRealnamePaidAmountInfo branelinSDKRealnamePaidAmountInfo) {
                                LogUtil.e("addiction--rechange success:" + branelinSDKRealnamePaidAmountInfo);
                                if (rootView!=null){
                                    if(loading.getParent()!=null){
                                        rootView.removeView(loading);
                                    }
                                }
                                // The status is read through the class's static getStatus; the
                                // argument is only logged.
                                BranelinSDKRealnamePaidAmountInfo.Status status = BranelinSDKRealnamePaidAmountInfo.getStatus();//查询充值信息提示
                                if (lowerHintView == null){
                                    LogUtil.e("lower_hint is null");
                                    return;
                                }
                                // Any attached hint is removed through the WindowManager before
                                // the new limit text is shown.
                                if (lowerHintView.getParent()!=null){
                                    windowManager.removeViewImmediate(lowerHintView);
                                }

                                switch (status) {
                                    // Age picks the text: 8 to 15 gets the younger total-limit
                                    // text, 16 and 17 the older one. For an age outside 8–17
                                    // nothing is shown and no callback is made, though
                                    // rechargeState is still 8.
                                    case FORBIDDEN_AMOUNT_EXCEED_LIMIT:
                                        rechargeState = 8;
                                        if (age >= 8 && age < 16) {
                                            lowerHintText.setText(R.string.b8s16_total_recharge);
                                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));

                                            windowManager.addView(lowerHintView,lowerLayoutParams);
                                        } else if (age >= 16 && age < 18) {
                                            lowerHintText.setText(R.string.b16s18_total_recharge);
                                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));

                                            windowManager.addView(lowerHintView,lowerLayoutParams);
                                        }
                                        break;
                                    // The same age split for the single-payment limit; outside
                                    // 8–17 nothing is shown and no callback is made.
                                    case FORBIDDEN_ONCE_EXCEED_LIMIT:
                                        rechargeState = 8;
                                        if (age >= 8 && age < 16) {
                                            lowerHintText.setText(R.string.b8s16_one_recharge);
                                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));

                                            windowManager.addView(lowerHintView,lowerLayoutParams);
                                        } else if (age >= 16 && age < 18) {
                                            lowerHintText.setText(R.string.b16s18_one_recharge);
                                            lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView,lowerLayoutParams);
                                            LogUtil.e("addiction--单次大于100元");
                                        }
                                        break;
                                    // Allowed: success is reported directly and no prompt appears.
                                    case NORMAL:
                                        reChargeCallback.onSuccessful();
                                        break;
                                    // The under-eight text is shown with no age test of its own.
                                    case FORBIDDEN_USER_UNDER_EIGHT:
                                        rechargeState = 8;
                                        lowerHintText.setText(R.string.s8_recharge);
                                        lowerHintText.setTextColor(LSRealName.this.context.getResources().getColor(R.color.black_3333));
                                        windowManager.addView(lowerHintView,lowerLayoutParams);
                                        break;
                                    // Any other status toasts and calls neither listener method.
                                    default:
                                        ToastUtil.center("充值异常", LSRealName.this.context);
                                        break;

                                }

                            }

                            @Override
                            public void onFail(BranelinSDKError branelinSDKError) {
                                if (rootView!=null){
                                    if(loading.getParent()!=null){
                                        rootView.removeView(loading);
                                    }
                                }
                                LogUtil.e("addiction--rechange error:" + branelinSDKError.toString());
                                ToastUtil.center("充值失败:" + branelinSDKError.getClientMessage(), LSRealName.this.context);
                            }

                        });


                        break;
                    // Unverified players get a toast with the server message. No callback is made,
                    // so the caller receives neither success nor failure.
                    default:
                        LogUtil.d("认证失败:" + branelinSDKRealNameInfo.toString());
                        ToastUtil.center("实名认证失败:" + branelinSDKRealNameInfo.getMsg(), LSRealName.this.context);
                        if (rootView!=null){
                            if(loading.getParent()!=null){
                                rootView.removeView(loading);
                            }
                        }
                        break;
                }

            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                if (rootView!=null){
                    if(loading.getParent()!=null){
                        rootView.removeView(loading);
                    }
                }
                LogUtil.e("addiction--queryRealnameInfo error:" + branelinSDKError);
                ToastUtil.center("查询实名认证信息失败:" + branelinSDKError.getClientMessage(), LSRealName.this.context);
            }
        });
        lowerConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only rechargeState 8 removes the prompt and reports onFailed. After the timeout
                // window resets it to 0, a tap here does nothing.
                if (rechargeState ==8){
                    if (lowerHintView.getParent()!=null){
                        windowManager.removeViewImmediate(lowerHintView);
                    }
                    reChargeCallback.onFailed();

                }
            }
        });
    }

}
