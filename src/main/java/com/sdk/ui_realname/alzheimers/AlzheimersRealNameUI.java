/*
 * Drives a real-name verification overlay and a playtime limit for minors on top of an Activity.
 * show() stores the listener, builds full-screen window params, inflates the loading, input and
 * hint views and starts a visitor login; a successful login leads to queryRealNameStatus, which
 * finishes at once for adults, starts playtime checks for minors, shows the input form or shows a
 * hint. Submitting the form sends the name and ID to the SDK's authentication call, and each
 * outcome sets the shared state field that decides what the hint's confirm button does. Playtime
 * checks poll on a background thread once a minute and end in finishVerification or
 * showTimeoutHint.
 */
package com.sdk.ui_realname.alzheimers;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlzheimersRealNameUI implements View.OnClickListener {

    /**
     * Sent as the active code of the visitor login request built in loginAsTourist.
     */
    private String activeCode = "YOUR_ACTIVE_CODE";
    /**
     * Prefix for this class's log lines, taken from ClickThrottle's tag.
     */
    private static String tag = ClickThrottle.TAG;
    // 单例对象
    private static AlzheimersRealNameUI instance;
    // 状态
    private int state = 0; //0表示未认证,1表示认证通过,2表示超时
    // 布局文件中的根视图
    private FrameLayout rootLayout;
    // 实名AlzheimersRealName布局的根视图
    private View realNameView;
    // 加载loading视图
    private View loadingView;
    /**
     * Both inputs come from realNameView and are re-bound each time show() inflates a new form.
     */
    private EditText nameInput;
    private EditText idCardInput;
    // 提示视图
    private View hintView;
    /**
     * The window manager and layoutParams are used for realNameView and hintView, which sit in
     * their own full-screen application windows; loadingView is added to rootLayout instead.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    /**
     * Once true, finishVerification skips further onSuccessful calls, so the once-a-minute polling
     * loops don't notify the listener again.
     */
    private boolean finished;
    //标记用户网络是否正常,不正常时使用本地时间段判断
    private boolean hasNetwork;
    /**
     * Set in show() to the context it was given, which must be an Activity because show() casts
     * it.
     */
    private Context context;
    private TextView hintText;
    private RealNameListener listener;
    /**
     * Overwritten by the wait time in each real-name response, from both authentication and query.
     */
    private int waitSec;

    /**
     * Private so the only instance is the one getInstance() creates.
     */
    private AlzheimersRealNameUI() {
    }

    /**
     * One listener serves every clickable view in the form and the hint, so each case is chosen by
     * the clicked view's id.
     */
    @Override
    public void onClick(View v) {
         if(v.getId() == R.id.iv_begin){

        }else if(v.getId() == R.id.iv_back){
            // The back button only takes the input form out of its window; no listener callback is
            // made.
            windowManager.removeViewImmediate(realNameView);

        }
        else if(v.getId() == R.id.iv_confirm){
            // name and idCard are captured by the callback below, where they are stored if the ID
            // is rejected.
            final String name = nameInput.getText().toString();
            String idCard = idCardInput.getText().toString();
            // Checks run in order: blank fields, then the ID format from
            // ClickThrottle.ID_CARD_REGEX, then the list of pairs rejected earlier in this
            // process; a stored pair blocks the input only when both its name and its ID match.
            if(StringUtil.isBlank(idCard) || StringUtil.isBlank(name)){
                ToastUtil.center("姓名和身份证不能为空",context);
                return;
            } else if(!idCard.matches(ClickThrottle.ID_CARD_REGEX)){
                ToastUtil.center("请输入正确格式的身份证号",context);
                return;
            }else if(!ClickThrottle.invalidIdCards.isEmpty()){
                for(Map<String,String> map : ClickThrottle.invalidIdCards){
                    if(idCard.equals(map.get("idCard"))&&name.equals(map.get("name"))){
                        ToastUtil.center("身份证号不正确,请重新输入",context);
                        return;
                    }
                }
            }
            // The throttle comes after validation, so typing errors still get their message even
            // on quick repeated taps; only real submissions are limited to one per 500 ms.
            if(ClickThrottle.isFastClick(500)){
                return;
            }
            // A view that already has a parent can't be added again, so the loading overlay is
            // added only when it isn't showing.
            if(loadingView.getParent()==null){
                rootLayout.addView(loadingView);
            }
            BranelinSDKRealNameManager.getInstance().realnameAuthentication(name, idCard, new BranelinSDKRealNameInfoCallback() {
                @Override
                public void onSuccess(BranelinSDKRealNameInfo branelinSDKRealNameInfo) {
                    // The loading view is removed before the status is read, so every branch below
                    // ends with it gone.
                    rootLayout.removeView(loadingView);
                    //状态码
                    BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = branelinSDKRealNameInfo.getStatus();
                    //生日
                    String birth = branelinSDKRealNameInfo.getBirthday();
                    //返回状态详细描述
                    String msg = branelinSDKRealNameInfo.getMsg();
                    //等待时间（秒）
                    waitSec = branelinSDKRealNameInfo.getWaitSec();
                    LogUtil.d(tag+ "info:" + branelinSDKRealNameInfo.toString());
                    //认证完成后调用
                    BranelinSDKRealNameManager.getInstance().openPrevention();
                    switch (status) {
                        case UnDefined:
                            LogUtil.e(tag+ "undefined");
                            ToastUtil.center("实名认证失败:"+msg,context);
                            break;
                            //--------------------------认证通过---------------------------
                        case Verified:
                        // Verified and IDExist both count as a pass; the age from the birthday
                        // then picks the hint text.
                        case IDExist:
                            LogUtil.d(tag+ "认证成功");
                            int age = TimeUtil.getAge(birth);
                            //隐藏输入框
                            if(realNameView.getParent() != null){
                                windowManager.removeViewImmediate(realNameView);
                            }
                            // Both branches set state 1, so the hint's confirm button calls
                            // finishVerification; adults see the validated text, while minors also
                            // get the playtime check.
                            if(age>=18){
                                hintText.setText(R.string.validate);
                                if(hintView.getParent()==null){
                                    windowManager.addView(hintView,layoutParams);
                                }
                                state = 1;
                            }else{
                                hintText.setText(R.string.minor_limit_header);
                                if(hintView.getParent()==null){
                                    windowManager.addView(hintView,layoutParams);
                                }
                                state = 1;
                                // For a 17-year-old the hint shows the minor-limit header, and
                                // after 5000 ms the timer task starts startPlayTimeCheck, which
                                // then starts its own polling thread.
                                final Timer playTimeTimer = new Timer();
                                playTimeTimer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        // Cancelling inside the one-shot task lets the Timer's
                                        // thread end once startPlayTimeCheck returns.
                                        playTimeTimer.cancel();
                                        startPlayTimeCheck();
                                    }
                                },5000);
                            }
                            break;
                            //--------------------------认证中-----------------------------
                        case Verifying:
                            // Verifying, VerifyFailed and IDIllegal each store the name/ID pair in
                            // ClickThrottle.invalidIdCards, so submitting the same pair again is
                            // stopped by the local check above without a network call.
                            Map<String,String> verifyMap = new HashMap<>();
                            verifyMap.put("name",name);
                            verifyMap.put("idCard",idCard);
                            ClickThrottle.invalidIdCards.add(verifyMap);
                            ToastUtil.center("认证中！", context);
                            break;
                        case VerifyFailed:
                            Map<String,String> failedMap = new HashMap<>();
                            failedMap.put("name",name);
                            failedMap.put("idCard",idCard);
                            ClickThrottle.invalidIdCards.add(failedMap);
                            ToastUtil.center("身份证为无效信息！", context);
                            break;
                            //----------------------------系统繁忙----------------------------
                        case SysBusy:
                            ToastUtil.center(msg,context);
                            break;
                        case VerifyFailedOverTimes://超过认证次数，隔天再试
                            ToastUtil.center("您今日已经超过认证次数,\n请明日再试！",context);
                            break;
                            //-------------------------------需要实名-------------------------------
                        case NotAuthentication:
                            // NotAuthentication is only logged; the form stays open and no message
                            // is shown.
                            LogUtil.e(tag+ "没有认证申请,重新认证");
                            break;
                        case IDIllegal:
                            ToastUtil.center(msg,context);
                            Map<String,String> idInfoMap = new HashMap<>();
                            idInfoMap.put("name",name);
                            idInfoMap.put("idCard",idCard);
                            ClickThrottle.invalidIdCards.add(idInfoMap);
                            break;
                        default:
                            break;
                    }
                }

                @Override
                public void onFail(BranelinSDKError branelinSDKError) {
                    LogUtil.e(tag+ "认证失败error--" + branelinSDKError);
                    rootLayout.removeView(loadingView);
                    int clientCode = branelinSDKError.getClientCode();
                    // Client error 10012 is shown as a network message; every other error gets the
                    // generic retry text.
                    if(clientCode == 10012){
                        ToastUtil.center("网络不佳，请联网重试",context);
                    }else{
                        ToastUtil.center("认证失败，请稍后重试",context);
                    }
                }
            });
        }
        else if(v.getId() == R.id.iv_queding){
            switch (state){
                case 0:
                    if(hintView.getParent() != null){
                    windowManager.removeViewImmediate(hintView);}
                    break;
                case 1:
                    finishVerification();
                    break;
                case 2:
                   listener.onFailed();
                    break;
                default:
                    break;
            }
        }else if(v.getId() == R.id.iv_user){
            //用户协议
            if(ClickThrottle.isFastClick(500)){
                return;
            }
            // The agreement URL is read from RealNameUIManager at click time; if it is null or
            // empty, only an error is logged and no page opens.
            String userProtocol = RealNameUIManager.userProtocol;
            LogUtil.d(tag + "用户协议:" + userProtocol);
            if (StringUtil.isNullOrEmpty(userProtocol)) {
                LogUtil.e(tag + "地址不存在，检查配置文件是否添加'user_protocol'的值");
                return;
            }
            // The page opens in WebViewActivity, which gets the address through the "url" extra.
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", userProtocol);
            context.startActivity(intent);
        }
        else if(v.getId() == R.id.iv_privacy){
            //隐私协议
            if(ClickThrottle.isFastClick(500)){
                return;
            }
            // Works the same as the user agreement button, using the privacy URL.
            String privacyProtocol = RealNameUIManager.privacyProtocol;
            LogUtil.d(tag + "隐私协议:" + privacyProtocol);
            if (StringUtil.isNullOrEmpty(privacyProtocol)) {
                LogUtil.e(tag + "地址不存在，检查配置文件是否添加'privacy_protocol'的值");
                return;
            }
            Intent intent = new Intent(context, WebViewActivity.class);
            intent.putExtra("url", privacyProtocol);
            context.startActivity(intent);
        }

    }


    /**
     * Starts the flow by logging in as a visitor; the loading view added here is removed either in
     * the failure callback or by queryRealNameStatus.
     */
    private void loginAsTourist() {
        if(ClickThrottle.isFastClick(500)){
            return;
        }
        LogUtil.d(tag+"点击了tourist");
        if(loadingView.getParent()==null){
            rootLayout.addView(loadingView);
        }
        LoginWithVisitorRequest request = new LoginWithVisitorRequest();
        // The request asks for an account to be created and carries activeCode.
        request.setCreateAccount(true);
        request.setActiveCode(activeCode);
        BranelinSDKLoginManager.getInstance().loginWithVisitor(context, request, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult data) {
                // The loading view stays up on success because queryRealNameStatus removes it in
                // both of its callbacks.
                queryRealNameStatus();

            }

            @Override
            public void failure(BranelinSDKError error) {
                rootLayout.removeView(loadingView);
                int clientCode = error.getClientCode();
                // Client codes map to string resources: 2 to the cancel message, 10022 to the init
                // error, 10012 to the network error, and any other code to the generic login
                // error.
                switch (clientCode) {
                    case 2:
                        ToastUtil.center(context.getString(R.string.login_cancel), context);
                        break;
                    case 10022:
                        ToastUtil.center(context.getString(R.string.sdkinit_error), context);
                        break;
                    case 10012:
                        ToastUtil.center(context.getString(R.string.net_error), context);
                        break;
                    default:
                        ToastUtil.center(context.getString(R.string.login_error), context);
                        break;
                }
            }
        });
    }

    /**
     * Sets the first screen after login from the account's current real-name status, using the
     * same views and the same state rules as the submit path.
     */
    private void queryRealNameStatus() {
        BranelinSDKRealNameManager.getInstance().queryRealnameInfo(new BranelinSDKRealNameInfoCallback() {
            @Override
            public void onSuccess(BranelinSDKRealNameInfo branelinSDKRealNameInfo) {
                rootLayout.removeView(loadingView);
                LogUtil.d(tag + "身份验证成功："+branelinSDKRealNameInfo);
                // The age is computed before the status is checked, so it is worked out even for
                // statuses that don't use it.
                int age = TimeUtil.getAge(branelinSDKRealNameInfo.getBirthday());
                String msg = branelinSDKRealNameInfo.getMsg();
                waitSec = branelinSDKRealNameInfo.getWaitSec();
                switch (branelinSDKRealNameInfo.getStatus()) {
                    case Verified:
                    case IDExist:
                        // Unlike the submit path, a verified adult gets no validated hint here:
                        // finishVerification runs at once, and a minor's playtime check starts
                        // without the five-second delay.
                        if(age>=18){
                            LogUtil.d(tag + "大于18周岁");
                            finishVerification();
                        }else{
                            LogUtil.d(tag + "小于18周岁");
                            startPlayTimeCheck();
                        }
                        break;
                    // These three statuses show the server message and open the input form, so the
                    // user can submit a name and ID.
                    case NotAuthentication:
                    case VerifyFailed:
                    case IDIllegal:
                        LogUtil.e(tag + "没有申请认证或没有认证失败:" + msg);
                        ToastUtil.center(msg,context);
                        //显示实名输入界面

                        if(realNameView.getParent() == null){
                            windowManager.addView(realNameView,layoutParams);
                        }
                        break;
                    // Verifying, VerifyFailedOverTimes, SysBusy and UnDefined each show a hint
                    // with state 0, so confirm only closes the hint.
                    case Verifying:
                        LogUtil.d(tag + "认证中");
                        hintText.setText(msg);
                        //隐藏认证框
                        if(realNameView.getParent() != null){
                        windowManager.removeViewImmediate(realNameView);
                        }
                        if(hintView.getParent()==null){
                        windowManager.addView(hintView,layoutParams);
                        }
                        state = 0;
                        break;
                    case VerifyFailedOverTimes:
                        LogUtil.d(tag + "VerifyFailedOverTimes");
                        hintText.setText(R.string.idInfo_over_tree_times);
                        //隐藏认证框
                        if(realNameView.getParent() != null){
                            windowManager.removeViewImmediate(realNameView);
                        }
                        if(hintView.getParent()==null){
                            windowManager.addView(hintView,layoutParams);
                        }
                        state = 0;
                        break;
                    case SysBusy:
                        LogUtil.d(tag + "SysBusy");
                        //处理系统繁忙
                        hintText.setText(msg);
                        //隐藏认证框
                        if(realNameView.getParent() != null){
                            windowManager.removeViewImmediate(realNameView);
                        }
                        if(hintView.getParent()==null){
                            windowManager.addView(hintView,layoutParams);
                        }
                        state = 0;
                        break;
                    case UnDefined:
                        LogUtil.d(tag + "UnDefined");
                        // A blank message falls back to a fixed text; otherwise the server message
                        // is shown after an error prefix.
                        if(StringUtil.isBlank(msg)){
                            hintText.setText("获取实名身份信息失败");
                        }else{
                            hintText.setText("实名认证错误："+msg);
                        }
                        //隐藏认证框
                        if(realNameView.getParent() != null){
                            windowManager.removeViewImmediate(realNameView);
                        }
                        if(hintView.getParent()==null){
                            windowManager.addView(hintView,layoutParams);
                        }
                        state = 0;
                        break;
                }
            }

            @Override
            public void onFail(BranelinSDKError branelinSDKError) {
                // Any query failure ends with a message and no view added; 10012 again picks the
                // network wording.
                rootLayout.removeView(loadingView);
                LogUtil.e(tag + "身份验证失败:" + branelinSDKError);
                if(branelinSDKError.getClientCode() == 10012){
                    ToastUtil.center("网络不佳，请联网重试",context);
                }else{
                    ToastUtil.center("身份验证失败，请稍后重试",context);
                }
            }
        });
    }

    /**
     * Called from the polling threads, so the view changes are posted to the main thread; state 2
     * makes the hint's confirm button report onFailed.
     */
    private void showTimeoutHint(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(realNameView.getParent() != null){
                    windowManager.removeViewImmediate(realNameView);
                }
                hintText.setText(R.string.minor_limit_timeout);
                if(hintView.getParent()==null){
                    windowManager.addView(hintView,layoutParams);
                }
                state = 2;
            }
        });

    }
    /**
     * Removes every overlay that is attached and tells the listener once; it is called from the
     * main thread, the Timer thread and the polling threads.
     */
    private void finishVerification(){
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Each removal checks for a parent first, so calling this again after the views
                // are gone does nothing to the windows.
                if(loadingView.getParent() != null){
                    rootLayout.removeView(loadingView);
                }
                if(hintView.getParent() != null){
                    windowManager.removeViewImmediate(hintView);
                }
                if(realNameView.getParent() != null){
                    windowManager.removeViewImmediate(realNameView);
                }
            }
        });
        // The view removal is posted, but the callback runs right away on the calling thread, so
        // onSuccessful can arrive on a background thread before the overlays are gone.
        if(!finished){
            listener.onSuccessful();
        }
        finished = true;
    }
    /**
     * 以下是时间段防沉迷
     */
    private void startPlayTimeCheck() {
        // hasNetwork comes from show()'s userIsVerify argument; true selects heartbeat polling,
        // false selects the local holiday and time-window check.
        if(hasNetwork){
            BranelinSDKRealNameManager.getInstance().openPrevention();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    boolean flag = true;
                    // Each pass checks the heartbeat and then sleeps 60000 ms, so the check runs
                    // about once a minute: NORMAL, or no heartbeat at all, calls
                    // finishVerification again, and any other status shows the timeout hint and
                    // ends the loop after one more sleep.
                    while (flag) {
                        if(BranelinSDKRealNameManager.getInstance().getHeatBeat()!=null){
                            // The status is read through the heartbeat class's static getter after
                            // checking that the manager has a heartbeat.
                            BranelinSDKRealnameHeartBeat.Status status = BranelinSDKRealnameHeartBeat.getStatus();
                            switch (status){
                                case NORMAL:
                                finishVerification();
                                break;
                                default:
                                    showTimeoutHint();
                                    flag = false;
                            }
                        }else{
                            finishVerification();
                        }
                        try {
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        } else {
            LogUtil.d(tag + "无网");
            // Holds the holiday date strings returned by the holiday service; it is final so the
            // worker thread can fill it.
            final List<String> holidayTime = new ArrayList<>();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The request URL is HolidayApi.HOLIDAY_URL with the year held by
                    // RealNameUIManager appended.
                    String holiday = HolidayApi.HOLIDAY_URL + RealNameUIManager.getInstance().year;
                    String all = HolidayApi.get(holiday);
                    LogUtil.d("addiction"+"--holidayTime is " + all);
                    JSONObject resultJson = new JSONObject();
                    // If the body isn't valid JSON, resultJson stays an empty object,
                    // getInt("code") then throws and is caught, and the holiday list stays empty.
                    try {
                        resultJson = new JSONObject(all);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    try {
                        // Only code 0 fills the list, with each entry of the "data" array added as
                        // a string; any other code leaves it empty.
                        switch (resultJson.getInt("code")){
                            case 0:
                                JSONArray data = resultJson.getJSONArray("data");
                                for(int i = 0;i<data.length();i++){
                                    holidayTime.add(data.getString(i));
                                }
                                break;
                                default:
                                    break;
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Play is allowed when TimeUtil.isInPlayTime accepts the holiday list and the
                    // 20:00 to 21:00 window; if it is false at the start, the loop is skipped and
                    // the timeout hint shows at once.
                    boolean flag = TimeUtil.isInPlayTime(holidayTime,"20:00","21:00");
                    while (flag) {
                        LogUtil.d(tag + "可玩--进行轮询");
                        // The flag is re-checked before finishVerification, so on the pass where
                        // the window closes, finishVerification still runs once and the thread
                        // sleeps a minute before it shows the timeout hint.
                        flag = TimeUtil.isInPlayTime(holidayTime,"20:00","21:00");
                        //隐藏遮罩层
                        finishVerification();
                        try {
                            Thread.sleep(60000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    LogUtil.d(tag + "不可玩");
                    showTimeoutHint();
                }
            }).start();
        }

    }

    /**
     * Creates the shared instance lazily; the second null check inside the lock keeps two threads
     * from both creating one.
     */
    public static AlzheimersRealNameUI getInstance() {
            if (instance == null) {
                synchronized (AlzheimersRealNameUI.class) {
                    if (instance == null) {
                        instance = new AlzheimersRealNameUI();
                    }
                }
            }
            return instance;
    }

    public void open(Context context,int waitSec,RealNameListener listener) {

    }

    public void show(boolean userIsVerify,Context context,final RealNameListener listener) {


        // Returns early without calling the listener when the context or listener is null.
        LogUtil.e("addiction"+"--begin");
        if(context == null){
            LogUtil.e(tag+"context is null");
            return;
        }
        if(listener == null){
            LogUtil.e(tag+"listener is null");
            return;
        }
        this.listener = listener;
        this.context = new WeakReference<>(context).get();
        // The context must be an Activity, because its window manager and content view are used;
        // any other Context fails this cast.
        final Activity context1 = (Activity) this.context;
        // This flag picks the playtime-check path later, in startPlayTimeCheck.
        this.hasNetwork = userIsVerify;
        windowManager = (WindowManager) context1.getSystemService(Context.WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // TYPE_APPLICATION with MATCH_PARENT on both sides makes the form and the hint full-screen
        // windows of this Activity, centered, with an RGBA_8888 surface.
        layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION;
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.format = PixelFormat.RGBA_8888;
        // rootLayout is the Activity's content frame and holds only the loading view.
        rootLayout = context1.findViewById(android.R.id.content);
        //加载认证loading视图
        loadingView = View.inflate(this.context, R.layout.loading, null);
        //加载认证层视图
        realNameView = View.inflate(this.context, R.layout.al_dialog_realname,null);
        //加载提示视图
        hintView = View.inflate(this.context, R.layout.al_dialog_hint, null);
        //查找相应控件
        nameInput = (EditText) realNameView.findViewById(R.id.et_name);
        // Each call to show inflates new views and re-binds these fields, so a window still
        // holding older views can't be removed through them.
        idCardInput = (EditText) realNameView.findViewById(R.id.et_idCard);
        //关闭认证输入框
        ImageView iv_back = (ImageView) realNameView.findViewById(R.id.iv_back);
        //提交认证
        ImageView iv_confirm = (ImageView) realNameView.findViewById(R.id.iv_confirm);
        //确定按钮
        ImageView iv_queding = (ImageView) hintView.findViewById(R.id.iv_queding);
        //显示提示消息
        hintText = (TextView) hintView.findViewById(R.id.tv_hint);
        //添加监听器
        iv_back.setOnClickListener(AlzheimersRealNameUI.this);
        // Only the back, confirm and hint confirm buttons get a listener here.
        iv_confirm.setOnClickListener(AlzheimersRealNameUI.this);
        iv_queding.setOnClickListener(AlzheimersRealNameUI.this);
        //登录游客
        loginAsTourist();


    }
}
