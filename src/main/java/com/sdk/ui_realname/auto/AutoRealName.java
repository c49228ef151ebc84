/*
 * Runs a real-name and minor play-limit flow as overlays on the current activity's content frame.
 * start2 inflates the form, hint and loading views, sizes them for the orientation, queries the
 * stored identity status and wires the buttons. Depending on status and age it reports success,
 * shows the form, or shows a lower hint whose confirm action depends on limitState. For users
 * under 18 it starts a background poll: the heartbeat status when checkOnlineStatus is set,
 * otherwise a local 20:00–21:00 window against a fetched holiday list. startRecharge reuses the
 * same singleton fields and views, so start2 must run first.
 */
package com.sdk.ui_realname.auto;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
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
import com.ui.core.utils.OrientationReceiver;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKFetchPaidAmountCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.branelin.sdk.realname.BranelinSDKRealnamePaidAmountInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single shared instance whose fields are read and written both by UI callbacks and by the polling
 * threads started below, so flags such as realNameDone carry across those threads.
 */
public class AutoRealName {
    private Context context;
    /**
     * Picks the minor path: true polls the heartbeat status each minute, false checks the local
     * time window against holiday dates.
     */
    private boolean checkOnlineStatus;
    private RealNameListener listener;
    /**
     * The activity's android.R.id.content frame; the form, loading view and both hints are added
     * here, and the remove helpers return early while it is still null.
     */
    private FrameLayout contentFrame;
    private View realNameView;
    private View heightHintView;
    private View lowerHintView;
    private View loadingView;
    private Button confirmButton;
    private TextView heightHintTitle;
    private TextView heightHintContent;
    private EditText nameInput;
    private EditText idNumInput;
    private TextView heightConfirmView;
    private Button lowerConfirmButton;
    private TextView lowerHintText;
    private TextView joinQqText;
    /**
     * Tag read by the start2 lower-confirm listener: 2 closes the hint and reports success, 3 only
     * closes it, and 1 (the in-game limit) or any other value ignores the click, so the hint stays
     * up.
     */
    private int limitState;
    /**
     * Decides the height-hint confirm action: true reports onFailed, false reports onSuccessful
     * and marks realNameDone.
     */
    private boolean unplayable;
    /**
     * Set once the listener has been granted entry or the play window has been entered, so polling
     * does not report success twice. Once it is set, a later block shows the in-game limit instead
     * of the login hint.
     */
    private boolean realNameDone;
    /**
     * Accepts 18 characters: a nonzero digit and five digits, a year starting 18, 19, 20 or 3x
     * plus two digits, month 01–12, a day group, three digits, and a final digit or X/x.
     */
    private String idCardPattern = "^[1-9]\\d{5}(18|19|20|(3\\d))\\d{2}((0[1-9])|(1[0-2]))(([0-2][1-9])|10|20|30|31)\\d{3}[0-9Xx]$"; //身份证号正则

    /**
     * Name and idCard pairs recorded on VerifyFailed and IDIllegal. The confirm handler refuses an
     * identical resubmission locally without a network call, and the list lives as long as the
     * singleton.
     */
    private List<Map<String, String>> failedIdnetity = new ArrayList<>(); //属性信息,记录不合法的身份信息
    /**
     * Seconds from the latest authentication response; it sets the length of the confirm-button
     * countdown.
     */
    private int waitSec = 0;
    private WindowManager windowManager;
    /**
     * Shared params for showing lowerHintView through windowManager instead of contentFrame; they
     * are filled in by start2.
     */
    private WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
    private RealNameListener rechargeCallback;
    /**
     * Tag read by the recharge-mode lower-confirm listener. Only the value 8 removes the overlay
     * and reports onFailed, and showLowerHintInGame resets it to 0 so that listener then ignores
     * clicks.
     */
    private int rechargeLimit;

    private AutoRealName() {
    }

    /**
     * Lazy holder: the instance is built when getInstance first touches this class, and JVM class
     * initialization makes that happen once even across threads.
     */
    private static class InstanceHolder {
        private static AutoRealName instance = new AutoRealName();
    }

    public static AutoRealName getInstance() {
        return AutoRealName.InstanceHolder.instance;
    }

    /**
     * 联网验证失败,放行
     */
    private void passWhenStatusUnknown() {
        // Called from polling when no heartbeat object exists. Entry is granted once, and
        // realNameDone keeps later polls from calling onSuccessful again.
        LogUtil.d("addiction--" + "查询不到在线状态");
        if (!realNameDone && listener != null) {
            listener.onSuccessful();
            realNameDone = true;
        } else {
            LogUtil.d("反成谜--进入游戏");
        }
    }

    /**
     * 显示限玩提示
     */
    private void showLowerHintInGame() {
        LogUtil.d("addiction--" + "不可玩--游戏中");
        // limitState 1 and rechargeLimit 0 both fall outside the values the confirm listeners act
        // on, so this in-game limit hint cannot be dismissed with its button.
        limitState = 1;
        rechargeLimit = 0;
        // Polling threads call this, so the view work is posted to the main thread.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Detaches an existing window attachment first, because adding a view that is
                // already attached to the window manager throws.
                if (windowManager != null && lowerHintView.getParent() != null) {
                    windowManager.removeViewImmediate(lowerHintView);
                }
                windowManager.addView(lowerHintView, layoutParams);
                lowerHintText.setText(R.string.minor_limit_timeout);
                lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
            }
        });
    }

    private void showHeightHintLogin() {
        LogUtil.d("addiction--" + "不可玩--未进入游戏");
        // Marks the height hint as a block, so its confirm reports onFailed instead of success.
        unplayable = true;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                heightHintTitle.setText(R.string.minor_limit_login);
                heightHintContent.setText(R.string.minor_limit_header);
                showHeightHint();
            }
        });
    }

    /**
     * 联网控台开启的情况下定时轮询
     */
    private void startHeartbeatPolling() {
        // Background loop that checks the heartbeat every 60 seconds. NORMAL grants entry at most
        // once, a missing heartbeat passes the user, and any other status shows a limit hint and
        // ends the loop, which is the only way out.
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                boolean flag = false;
                while (!flag) {
                    if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                        // The status comes from a static getter on the heartbeat class, not from
                        // the instance checked just above.
                        BranelinSDKRealnameHeartBeat.Status status = BranelinSDKRealnameHeartBeat.getStatus();
                        switch (status) {
                            case NORMAL:
                                // While the validate hint is up, entry is left to its confirm button.
                                if (!realNameDone && heightHintView.getParent() == null && listener != null) {
                                    listener.onSuccessful();
                                    realNameDone = true;
                                }
                                break;
                            default:
                                // After entry the block is shown as the in-game overlay; before
                                // entry it is shown as the login hint on the content frame.
                                if (realNameDone) {
                                    showLowerHintInGame();
                                } else {
                                    showHeightHintLogin();
                                }
                                flag = true;
                                break;
                        }
                    } else {
                        // 联网或无网下均放行
                        passWhenStatusUnknown();
                    }
                    try {
                        // Sleeps one minute between checks; an interrupt is only printed and the
                        // loop keeps going.
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        });
        thread.start();
    }

    private void showValidateHint() {
        LogUtil.d("addiction--" + "可玩--未进入游戏");
        // 可玩
        unplayable = false;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                heightHintTitle.setText(R.string.validate);
                heightHintContent.setText(R.string.minor_limit_header);
                showHeightHint();
            }
        });
    }

    /**
     * 本地计算时间窗口定时轮询
     */
    private void startTimeWindowPolling() {
        LogUtil.d("addiction--" + "无网");
        // Filled by the worker thread before the first window check; it stays empty if the fetch
        // or parse fails.
        List<String> holidayDates = new ArrayList<>();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                // 获取节假日时间
                String holidayUrl = HolidayApi.HOLIDAY_URL + RealNameUIManager.getInstance().year;
                String holidayJson = HolidayApi.get(holidayUrl);
                LogUtil.d("addiction--" + "holidayTime is " + holidayJson);
                // Starts from an empty object, so on a parse failure the getInt("code") below
                // throws JSONException, which is caught, and no holidays are used.
                JSONObject holidayObject = new JSONObject();
                try {
                    holidayObject = new JSONObject(holidayJson);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    // Only code 0 is accepted; each element of "data" is added as a date string
                    // for isInPlayTime.
                    if (holidayObject.getInt("code") == 0) {
                        JSONArray array = holidayObject.getJSONArray("data");
                        for (int i = 0; i < array.length(); i++) {
                            holidayDates.add(array.getString(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Checks against the 20:00–21:00 window and the holiday list. If this first check
                // is false, the loop is skipped and a block hint is shown at once.
                boolean b = TimeUtil.isInPlayTime(holidayDates, "20:00", "21:00");
                // Each pass rechecks the window before sleeping, so the loop ends on the first
                // pass after a check returns false, up to a minute later.
                while (b) {
                    LogUtil.d("addiction--" + "可玩--进行轮询");
                    b = TimeUtil.isInPlayTime(holidayDates, "20:00", "21:00");
                    // 初始
                    if (!realNameDone) {
                        showValidateHint();
                    }
                    realNameDone = true;
                    // 减少时间段 轮询频率
                    try {
                        Thread.sleep(60 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                LogUtil.d("addiction--" + "不可玩");
                // The window has closed or was never open: users already in play get the window
                // overlay, and the others get the login block.
                if (realNameDone) {
                    showLowerHintInGame();
                } else {
                    showHeightHintLogin();
                }
            }
        });
        thread.start();
    }

    /**
     * 认证身份
     */
    private void checkRealnameStatus() {
        // Asks the SDK for the stored identity status when the flow starts; both callbacks remove
        // the loading view first.
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                LogUtil.e("addiction--" + "身份验证失败:" + error.toString());
                removeLoading();
                // Client code 10012 gets the connect-and-retry toast; every other code gets the
                // generic retry toast.
                if (error.getClientCode() != 10012) {
                    ToastUtil.center("身份验证失败，请稍后重试", context);
                } else {
                    ToastUtil.center("网络不佳，请联网重试", context);
                }
            }

            @Override
            public void onSuccess(BranelinSDKRealNameInfo realname) {
                removeLoading();
                LogUtil.d("addiction--" + "身份验证成功：" + realname);
                // Age comes from TimeUtil applied to the returned birthday, and it only matters
                // for the Verified and IDExist branch.
                int age = TimeUtil.getAge(realname.getBirthday());
                String msg = realname.getMsg();
                BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = realname.getStatus();
                switch (status) {
                    case Verified:
                    case IDExist://已经认证过
                        // Adults are passed straight to onSuccessful; realNameDone is not touched
                        // on this path.
                        if (age >= 18) {
                            if (listener != null) {
                                listener.onSuccessful();
                            }
                        } else {
                            // Minors in online mode first open prevention on the manager and then
                            // start heartbeat polling; otherwise the local time-window poll runs.
                            if (checkOnlineStatus) { // 联网控台的情况
                                LogUtil.d("addiction--" + "联网检测--审核通过");
                                BranelinSDKRealNameManager.getInstance().openPrevention();
                                startHeartbeatPolling();
                            } else { // 没有联网控台的情况
                                startTimeWindowPolling();
                            }
                        }
                        break;
                    // UnDefined only shows a toast, using msg when it is not blank.
                    case UnDefined:
                        if (StringUtil.isBlank(msg)) {
                            ToastUtil.center("获取实名身份信息失败", context);
                        } else {
                            ToastUtil.center("实名认证错误:" + msg, context);
                        }
                        break;
                    // These statuses mean no usable verification yet, so the server message is
                    // shown and the entry form opens.
                    case VerifyFailed://未认证或认证失败
                    case NotAuthentication:
                    case IDIllegal:
                        LogUtil.e("没有申请认证或没有认证失败:" + msg);
                        ToastUtil.center(msg, context);
                        showRealNameView();
                        break;
                    // Verifying uses limitState 2, so confirming the lower hint closes it and
                    // grants entry while review is pending.
                    case Verifying://正在审核
                        LogUtil.d("addiction--认证中");
                        showLowerHint();
                        limitState = 2;
                        lowerHintText.setText(msg);
                        lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                        break;
                    // SysBusy and too many failures use limitState 3, so confirming only closes
                    // the hint.
                    case SysBusy://系统繁忙
                        LogUtil.e("正在审核/系统繁忙:" + msg);
                        showLowerHint();
                        limitState = 3;
                        lowerHintText.setText(msg);
                        lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                        break;
                    case VerifyFailedOverTimes://认证失败三次
                        showLowerHint();
                        limitState = 3;
                        lowerHintText.setText(R.string.idInfo_over_tree_times);
                        lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                        break;
                }
            }
        });
    }

    /**
     * Removes the view first, because ViewGroup.addView throws IllegalStateException for a child
     * that already has a parent.
     */
    private void showRealNameView() {
        removeRealNameView();
        contentFrame.addView(realNameView);
    }

    /**
     * 移除高限制
     */
    private void removeHeightHint() {
        // Returns early when no frame has been captured yet, that is before start2 or
        // startRecharge.
        if (contentFrame == null) {
            return;
        }
        if (null != contentFrame && heightHintView.getParent() != null) {
            contentFrame.removeView(heightHintView);
        }
    }

    private void removeLoading() {
        if (contentFrame == null) {
            return;
        }
        if (loadingView.getParent() != null) {
            contentFrame.removeView(loadingView);
        }
    }

    /**
     * 取消限制
     */
    private void removeLowerHint() {
        if (contentFrame == null) {
            return;
        }
        if (null != contentFrame && lowerHintView.getParent() != null) {
            contentFrame.removeView(lowerHintView);
        }
    }

    private void removeRealNameView() {
        if (contentFrame == null) {
            return;
        }
        if (null != realNameView.getParent()) {
            contentFrame.removeView(realNameView);
        }
    }

    /**
     * Confirm on the height hint: a block reports onFailed, a validate hint reports onSuccessful
     * and sets realNameDone. Both remove the hint.
     */
    private void setHeightConfirmListener() {
        if (heightConfirmView == null) {
            return;
        }
        heightConfirmView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (unplayable) {
                    if (listener != null) {
                        listener.onFailed();
                    }
                    if (contentFrame != null && heightHintView.getParent() != null) {
                        contentFrame.removeView(heightHintView);
                    }
                } else {
                    if (listener != null) {
                        listener.onSuccessful();
                    }
                    if (contentFrame != null && heightHintView.getParent() != null) {
                        contentFrame.removeView(heightHintView);
                    }
                    realNameDone = true;
                }
            }
        });
    }

    /**
     * 加入QQ群
     */
    private void setJoinQqListener() {
        // The group-join text asks the core SDK to open the chat group; the boolean result is only
        // logged.
        if (joinQqText == null) {
            return;
        }
        joinQqText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean b = BranelinSDKCore.getInstance().openJoinChatGroup(context);
                if (b) {
                    LogUtil.e("跳转QQ群成功");
                } else {
                    LogUtil.e("跳转QQ群失败");
                }
            }
        });
    }

    private void setLowerConfirmListener() {
        if (lowerConfirmButton == null) {
            return;
        }
        lowerConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts only on limitState 2 and 3; other values leave the lower hint in place.
                switch (limitState) {
                    case 2:
                        removeLowerHint();
                        if (listener != null) {
                            listener.onSuccessful();
                        }
                        break;
                    case 3:// 认证失败或正在审核
                        removeLowerHint();
                        break;
                }
            }
        });
    }

    /**
     * 设置验证身份监听
     */
    private void setConfirmListener() {
        if (confirmButton == null) {
            return;
        }
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns the Editable contents into a plain string for the checks
                // below.
                String idCard = String.valueOf(idNumInput.getText());//用户输入的身份证信息
                String name = String.valueOf(nameInput.getText());//用户输入的真实姓名
                // Checks run from cheapest to costliest: both fields non-blank, then the regex,
                // then the local failed-pair list, and only then the network call.
                if (!StringUtil.isBlank(idCard) && !StringUtil.isBlank(name)) {
                    if (!idCard.matches(idCardPattern)) {
                        ToastUtil.center("请输入正确格式的身份证号", context);
                        return;
                    }
                    //是否输入过错误的身份信息
                    for (Map<String, String> map : failedIdnetity) {
                        String failedIdCard = map.get("idCard");
                        String failedName = map.get("name");
                        // 存在不合法的身份信息
                        if (idCard.equals(failedIdCard) && name.equals(failedName)) {
                            ToastUtil.center("身份证号不正确,请重新输入", context);
                            return;
                        }
                    }
                    // Loading is shown before the request, and both callbacks remove it.
                    showLoading();
                    //调用realname认证接口
                    BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, idCard, new BranelinSDKRealNameInfoCallback() {
                        @Override
                        public void onFail(BranelinSDKError error) {
                            LogUtil.e("addiction--" + "error--" + error);
                            removeLoading();
                            if (error.getClientCode() != 10012) {
                                ToastUtil.center("认证失败，请稍后重试", context);
                            } else {
                                ToastUtil.center("网络不佳，请联网重试", context);
                            }
                        }

                        @Override
                        public void onSuccess(BranelinSDKRealNameInfo realname) {
                            removeLoading();
                            BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = realname.getStatus();
                            String birthday = realname.getBirthday();
                            String msg = realname.getMsg();
                            waitSec = realname.getWaitSec();//剩余时间
                            LogUtil.d("addiction--" + "info:" + realname.toString());
                            //倒计时
                            CountDownTimer timer = new CountDownTimer(waitSec * 1000, 1000) {
                                @Override
                                public void onTick(long millisUntilFinished) {
                                    LogUtil.d("addiction--" + "waitWec:" + waitSec);
                                    confirmButton.setText("(" + millisUntilFinished / 1000 + " s)");
                                    confirmButton.setEnabled(false);
                                }

                                @Override
                                public void onFinish() {
                                    confirmButton.setEnabled(true);
                                    confirmButton.setText("确定");
                                }
                            };
                            timer.start();
                            // Each status picks which overlay to show and sets limitState, which
                            // the lower-hint confirm later reads.
                            switch (status) {
                                case Verified:
                                case IDExist://身份证已经存在
                                    LogUtil.d("addiction--认证成功");
                                    // Prevention is opened for both adults and minors on this
                                    // path, unlike the startup query, which opens it only for
                                    // online-mode minors.
                                    BranelinSDKRealNameManager.getInstance().openPrevention();
                                    removeRealNameView();
                                    int age = TimeUtil.getAge(birthday);
                                    LogUtil.d("addiction--" + "年龄--" + age);
                                    // Adults see the validate text in red on the lower hint;
                                    // limitState 2 makes its confirm grant entry.
                                    if (age >= 18) {
                                        showLowerHint();
                                        limitState = 2;
                                        lowerHintText.setText(R.string.validate);
                                        lowerHintText.setTextColor(context.getResources().getColor(R.color.red_2f2f));
                                    } else {
                                        // Minors first lose any height hint, then get the status
                                        // check: an immediate heartbeat check in online mode,
                                        // otherwise the time-window poll.
                                        removeHeightHint();
                                        if (checkOnlineStatus) {
                                            // 联网
                                            if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
                                                LogUtil.d("addiction--" + "查询在线状态");
                                                BranelinSDKRealnameHeartBeat.Status status1 = BranelinSDKRealnameHeartBeat.getStatus();
                                                switch (status1) {
                                                    case NORMAL:
                                                        LogUtil.d("addiction--" + "查询在线状态--" + "normal");
                                                        showValidateHint();
                                                        LogUtil.d("addiction--" + "查询在线状态");
                                                        // Posted after the hint, so the first poll sees it shown.
                                                        ThreadUtil.runOnMainThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                startHeartbeatPolling();
                                                            }
                                                        });
                                                        break;
                                                    default:
                                                        // Any heartbeat status other than NORMAL blocks
                                                        // entry with the login hint.
                                                        showHeightHintLogin();
                                                        break;
                                                }
                                            } else {
                                                // 联网检测失败
                                                passWhenStatusUnknown();
                                            }
                                        } else {
                                            // 无网
                                            startTimeWindowPolling();

                                        }
                                    }
                                    break;
                                // The rejected pair is recorded, so submitting the same name and
                                // number again is refused locally.
                                case VerifyFailed:
                                    Map<String, String> identityInfo = new HashMap<>();
                                    identityInfo.put("name", name);
                                    identityInfo.put("idCard", idCard);
                                    failedIdnetity.add(identityInfo);
                                    LogUtil.d("addiction--" + "认证失败");
                                    limitState = 3;
                                    showLowerHint();
                                    lowerHintText.setText(R.string.idInfo_invalidate);
                                    lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                    break;
                                // Review is pending: limitState 2 lets confirm grant entry, and
                                // the form is removed behind the hint.
                                case Verifying:// 正在认证
                                    LogUtil.d("addiction--认证中");
                                    limitState = 2;
                                    showLowerHint();
                                    lowerHintText.setText(msg);
                                    lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                    removeRealNameView();
                                    break;
                                // Only logged: the form stays open for another attempt and no hint
                                // is shown.
                                case NotAuthentication:
                                    LogUtil.e("addiction--" + "没有认证申请,重新认证");
                                    break;
                                case VerifyFailedOverTimes:
                                    showLowerHint();
                                    limitState = 3;
                                    lowerHintText.setText(R.string.idInfo_over_tree_times);
                                    lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                    break;
                                case SysBusy:
                                    showLowerHint();
                                    limitState = 3;
                                    lowerHintText.setText(msg);
                                    lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                    break;
                                case IDIllegal:
                                    Map<String, String> identityInfo1 = new HashMap<>();
                                    identityInfo1.put("name", name);
                                    identityInfo1.put("idCard", idCard);
                                    failedIdnetity.add(identityInfo1);
                                    showLowerHint();
                                    limitState = 3;
                                    lowerHintText.setText(msg);
                                    lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                    break;
                                // UnDefined shows the server msg, or a fallback text when it is
                                // blank; confirm only closes the hint.
                                case UnDefined:
                                    limitState = 3;
                                    showLowerHint();
                                    if (StringUtil.isBlank(msg)) {
                                        lowerHintText.setText("实名认证失败,请重试");
                                        lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                    } else {
                                        lowerHintText.setText("实名认证失败:" + msg);
                                        lowerHintText.setTextColor(context.getResources().getColor(R.color.black_3333));
                                    }
                                    break;
                            }
                        }
                    });
                } else {
                    ToastUtil.center("身份证号和姓名不能为空", context);
                }
            }
        });
    }

    /**
     * Each show helper removes its view first so repeated calls never add it twice. Unlike the
     * remove helpers, they do not check contentFrame for null.
     */
    private void showLoading() {
        removeLoading();
        contentFrame.addView(loadingView);
    }

    private void showLowerHint() {
        removeLowerHint();
        contentFrame.addView(lowerHintView);
    }

    private void showHeightHint() {
        removeHeightHint();
        contentFrame.addView(heightHintView);
    }

    /**
     * 启动实名认证
     *
     * @param checkOnlineStatus 是否联网检测
     * @param context           上下文
     * @param realNameListener  实名认证回调
     */
    public void start2(boolean checkOnlineStatus, Context context, RealNameListener realNameListener) {
        // Fields are set first because every helper below reads context, listener and the views.
        // The status query starts before the listeners are attached, and its callbacks arrive
        // later.
        this.context = context;
        this.checkOnlineStatus = checkOnlineStatus;
        this.listener = realNameListener;
        // The context is cast to Activity, so start2 must receive an Activity to reach its content
        // frame.
        contentFrame = ((Activity) context).findViewById(android.R.id.content);
        lowerHintView = View.inflate(this.context, R.layout.view_lower_hint_auto, null);
        heightHintView = View.inflate(this.context, R.layout.view_height_hint_auto, null);
        realNameView = View.inflate(this.context, R.layout.view_realname_auto, null);
        LinearLayout realNameLayout = realNameView.findViewById(R.id.ll_realname);
        LinearLayout heightHintLayout = heightHintView.findViewById(R.id.ll_height_hint);
        LinearLayout lowerHintLayout = lowerHintView.findViewById(R.id.ll_lower_hint);
        lowerHintText = lowerHintView.findViewById(R.id.tv_lower_hint);
        loadingView = View.inflate(this.context, R.layout.loading, null);
        heightHintTitle = heightHintView.findViewById(R.id.tv_height_hint_title);
        heightHintContent = heightHintView.findViewById(R.id.tv_height_hint_content);
        nameInput = realNameView.findViewById(R.id.et_name);
        idNumInput = realNameView.findViewById(R.id.et_idnum);
        confirmButton = realNameView.findViewById(R.id.btn_confirm_realName);
        joinQqText = realNameView.findViewById(R.id.tv_join_qq);
        heightConfirmView = heightHintView.findViewById(R.id.btn_confirm_height);
        lowerConfirmButton = lowerHintView.findViewById(R.id.btn_confirm_lower);

        // Window params for the lower-hint overlay: an application window, centered, wrapping its
        // content, RGBA_8888.
        windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.format = PixelFormat.RGBA_8888;

        // Landscape and portrait get fixed dp sizes for the three card layouts; any other
        // orientation keeps the layout's own sizes.
        int orientation = this.context.getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            LogUtil.d("AutoRealName start() orientation is landscape");
            setViewSize(realNameLayout, dpToPx(context, 355), dpToPx(context, 316));
            setViewSize(heightHintLayout, dpToPx(context, 406), dpToPx(context, 280));
            setViewSize(lowerHintLayout, dpToPx(context, 350), dpToPx(context, 230));
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            LogUtil.d("AutoRealName start() orientation is portrait");
            setViewSize(realNameLayout, dpToPx(context, 290), dpToPx(context, 320));
            setViewSize(heightHintLayout, dpToPx(context, 290), dpToPx(context, 370));
            setViewSize(lowerHintLayout, dpToPx(context, 310), dpToPx(context, 230));
        }
        // Repeats the same sizing whenever an orientation broadcast arrives, using the layouts
        // captured from this call.
        OrientationReceiver receiver = new OrientationReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int or = context.getResources().getConfiguration().orientation;
                if (or == Configuration.ORIENTATION_LANDSCAPE) {
                    LogUtil.d("AutoRealName start() orientation is landscape");
                    setViewSize(realNameLayout, dpToPx(context, 355), dpToPx(context, 316));
                    setViewSize(heightHintLayout, dpToPx(context, 406), dpToPx(context, 280));
                    setViewSize(lowerHintLayout, dpToPx(context, 350), dpToPx(context, 230));
                } else if (or == Configuration.ORIENTATION_PORTRAIT) {
                    LogUtil.d("AutoRealName start() orientation is portrait");
                    setViewSize(realNameLayout, dpToPx(context, 290), dpToPx(context, 320));
                    setViewSize(heightHintLayout, dpToPx(context, 290), dpToPx(context, 370));
                    setViewSize(lowerHintLayout, dpToPx(context, 310), dpToPx(context, 230));
                }
            }
        };
        this.context.registerReceiver(receiver, OrientationReceiver.createIntentFilter());

        //检测是否已经认证
        showLoading();
        checkRealnameStatus();
        setConfirmListener();
        setHeightConfirmListener();
        setLowerConfirmListener();
        setJoinQqListener();
    }

    /**
     * 设置控件大小
     *
     * @param view   控件
     * @param width  宽
     * @param height 高
     */
    private void setViewSize(View view, int width, int height) {
        // Assumes the view sits in a LinearLayout. The params are written back only when width or
        // height changed, which avoids an extra layout request.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) view.getLayoutParams();
        boolean changed = (params.height != height || params.width != width);
        if (changed) {
            params.width = width;
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    /**
     * dp 转 px
     */
    private int dpToPx(Context context, float dp) {
        // Rounds to the nearest pixel: at density 1.5, 355 dp gives 532.5 + 0.5 = 533.0, which
        // truncates to 533.
        float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

    /**
     * 游戏中的充值检查
     *
     * @param context            上下文
     * @param amount             充值金额
     * @param reChargeCallback   充值回调
     */
    public void startRecharge(Context context, int amount, RealNameListener reChargeCallback) {
        // Replaces context and contentFrame, but reuses lowerHintView, lowerHintText,
        // lowerConfirmButton, windowManager and layoutParams from start2.
        this.rechargeCallback = reChargeCallback;
        this.context = context;
        contentFrame = ((Activity) context).findViewById(android.R.id.content);
        showLoading();
        // The real-name status is checked first; only Verified and IDExist go on to the
        // paid-amount check.
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                removeLoading();
                LogUtil.e("addiction--" + "queryRealnameInfo error:" + error);
                ToastUtil.center("查询实名认证信息失败:" + error.getClientMessage(), AutoRealName.this.context);
            }

            @Override
            public void onSuccess(BranelinSDKRealNameInfo realname) {
                LogUtil.e("addiction--" + "queryRealnameInfo successful:" + realname);
                int age = TimeUtil.getAge(realname.getBirthday());
                BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = realname.getStatus();
                switch (status) {
                    case Verified:
                    case IDExist://认证过 也进入以下case
                        // Passes the requested amount to the SDK, whose status decides whether to
                        // allow the payment or show a limit.
                        BranelinSDKRealNameManager.getInstance().fetchPaidAmount(amount, new BranelinSDKFetchPaidAmountCallback() {
                            @Override
                            public void onFail(BranelinSDKError error) {
                                removeLoading();
                                LogUtil.e("addiction--" + "rechange error:" + error.toString());
                                ToastUtil.center("充值失败:" + error.getClientMessage(), AutoRealName.this.context);
                            }

                            @Override
                            public void onSuccess(BranelinSDKRealnamePaidAmountInfo amountInfo) {
                                LogUtil.e("addiction--" + "rechange success:" + amountInfo);
                                removeLoading();
                                // The status is read from the static getter on the info class, not
                                // from amountInfo.
                                BranelinSDKRealnamePaidAmountInfo.Status status = BranelinSDKRealnamePaidAmountInfo.getStatus();
                                // Guards against lowerHintView being null, which is the case when
                                // start2 has never run.
                                if (null == lowerHintView) {
                                    LogUtil.e("lower_hint is null");
                                    return;
                                }
                                // Removes an earlier overlay before the cases below add it again,
                                // since a view cannot be added to the window twice.
                                if (lowerHintView.getParent() != null) {
                                    windowManager.removeViewImmediate(lowerHintView);
                                }
                                switch (status) {
                                    // The text depends on the age band, 8–15 or 16–17. For any
                                    // other age no overlay appears and reChargeCallback is not
                                    // called, though rechargeLimit is still 8.
                                    case FORBIDDEN_AMOUNT_EXCEED_LIMIT://8~16岁和16~18岁超过累计充值额度
                                        rechargeLimit = 8;
                                        if (age >= 8 && age < 16) {
                                            lowerHintText.setText(R.string.b8s16_total_recharge);
                                            lowerHintText.setTextColor(AutoRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView, layoutParams);
                                        } else if (age >= 16 && age < 18) {
                                            lowerHintText.setText(R.string.b16s18_total_recharge);
                                            lowerHintText.setTextColor(AutoRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView, layoutParams);
                                        }
                                        break;
                                    case FORBIDDEN_ONCE_EXCEED_LIMIT://8~16岁和16~18岁单次充值超过限额
                                        rechargeLimit = 8;
                                        if (age >= 8 && age < 16) {
                                            lowerHintText.setText(R.string.b8s16_one_recharge);
                                            lowerHintText.setTextColor(AutoRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView, layoutParams);
                                        } else if (age >= 16 && age < 18) {
                                            lowerHintText.setText(R.string.b16s18_one_recharge);
                                            lowerHintText.setTextColor(AutoRealName.this.context.getResources().getColor(R.color.black_3333));
                                            windowManager.addView(lowerHintView, layoutParams);
                                            LogUtil.e("addiction--单次大于100元");
                                        }
                                        break;
                                    // For this status the overlay is shown without an age check.
                                    case FORBIDDEN_USER_UNDER_EIGHT://8岁以下
                                        rechargeLimit = 8;
                                        lowerHintText.setText(R.string.s8_recharge);
                                        lowerHintText.setTextColor(AutoRealName.this.context.getResources().getColor(R.color.black_3333));
                                        windowManager.addView(lowerHintView, layoutParams);
                                        break;
                                    // Only this status lets the payment go ahead, through the
                                    // callback passed into this call.
                                    case NORMAL://允许充值
                                        reChargeCallback.onSuccessful();
                                        break;
                                    // Any other status only shows a toast; neither callback result
                                    // is reported.
                                    default:
                                        ToastUtil.center("充值异常", AutoRealName.this.context);
                                }
                            }
                        });

                        break;
                    // Unverified statuses stop the recharge with the server message, and the
                    // loading view is removed.
                    default:
                        LogUtil.d("认证失败:" + realname.toString());
                        ToastUtil.center("实名认证失败:" + realname.getMsg(), AutoRealName.this.context);
                        removeLoading();
                        break;
                }
            }

        });
        // Replaces the lower-confirm listener set by start2, so from now on the button follows
        // rechargeLimit and not limitState. Value 8 removes the window overlay and reports
        // onFailed.
        lowerConfirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (rechargeLimit) {
                    case 8:
                        if (windowManager != null && lowerHintView.getParent() != null) {
                            windowManager.removeViewImmediate(lowerHintView);
                        }
                        if (rechargeCallback != null) {
                            rechargeCallback.onFailed();
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }
}
