/*
 * Holds the UI layer's shared base for the SDK's screens: it hosts overlay views in the activity's
 * content frame, runs the first-launch user-info protection guide, and wraps the SDK's login,
 * session, customer-service and logout calls. Each SDK call first adds a loading overlay, and the
 * callbacks remove it. Views are added and removed only through addView and removeView, which post
 * work to the main thread and track the most recent non-loading overlay in currView. SDK errors
 * from these calls go to parseBranelinSDKError, which turns client and domain codes into one
 * centred toast. Subclasses supply start, openView and dismissView, and start is what runs after
 * init or account deletion.
 */
package com.ui.core;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.base.util.ui.ToastUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKLoginManager;
import com.branelin.authcore.info.LoginWithCustomSVC;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKCore;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.customer.BranelinSDKCustomerManager;
import com.branelin.sdk.customer.BranelinSDKCustomerUnreadMessageCallback;
import com.branelin.sdk.gameterm.TermManager;
import com.ui.core.activity.MyWebViewActivity;
import com.ui.core.code.PhoneBindErrorCode;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.inner.UiSdkApi;
import com.ui.core.login.BranelinSDKUILoginAccessToken;
import com.ui.core.utils.ClassUtils;
import com.ui.core.utils.ViewUtil;
import com.ui.core.utils.OrientationReceiver;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Abstract base that subclasses extend with concrete screen flows.
 */
public abstract class BaseView extends UiSdkApi {

    /**
     * Listener the subclass login screens report to; it is only stored here, through
     * setInnerLoginListener.
     */
    public InnerListener<BranelinSDKUILoginAccessToken, String> innerLoginListener;
    /**
     * Configuration version passed to SDK init; sdkInit replaces it only with a non-blank
     * argument.
     */
    protected String sdkVersion = "0.0.1";
    /**
     * Held weakly so this object does not keep the activity alive, which means getContext() may
     * return null once the activity is collected.
     */
    private WeakReference<Context> contextRef;
    public FrameLayout rootView;
    /**
     * Shared spinner overlay; addView never records it as currView, so removeCurrView leaves it
     * alone.
     */
    public View loadingView;
    /**
     * Last non-loading view passed to addView; removeCurrView and the account-deletion callback
     * remove it.
     */
    public View currView;
    /**
     * Maps a view id to its listener; it stays null until getOpenViewListenerByViewId first runs.
     */
    public Map<Integer, CommonListener<Object, Object>> openViewMap;
    public BranelinSDKAccessToken accessToken;
    public String accountId;
    /**
     * Active code sent with every custom-service login request.
     */
    public String mActiveCode = "A2ENT2";

    /**
     * Treated by verifyToken as proof of a checked session, letting it skip server verification;
     * logout and a missing token clear it.
     */
    public boolean hasLogin = false;

    private View protectView;
    private View protectConfirmView;
    /**
     * Listener from the latest showGuidPage call, fired when the user agrees on either guide page.
     */
    private CommonListener<Object, Object> guidePageListener;

    /**
     * The context must be an Activity, because it is cast to one to find the android.R.id.content
     * frame that holds every overlay.
     */
    public BaseView(Context context) {
        contextRef = new WeakReference<>(context);
        rootView = ((Activity) contextRef.get()).findViewById(android.R.id.content);
        loadingView = View.inflate(contextRef.get(), R.layout.view_loading, null);
        // With a null view this only detaches the loading overlay and caches the SDK's current
        // token.
        updateAccessToken(null);
        initView();
        // Builds both guide pages up front so showGuidPage can attach protectView immediately.
        setupGuidePages();
        // On account deletion the current overlay is dropped and the subclass flow restarts from
        // start().
        BranelinSDKCustomerManager.setCustomerUnreadMessageCallback(new BranelinSDKCustomerUnreadMessageCallback() {
            @Override
            public void deleteAccountSuccess() {
                LogUtil.i("deleteAccountSuccess success");
                removeView(currView);
                start();
            }

            @Override
            public void onUnreadMessageUpdate(Map<String, Integer> unreadMessageMap) {
                LogUtil.i("unreadMessageMap:" + unreadMessageMap);
            }
        });
    }

    /**
     * Builds the two-step guide. Agreeing on the first page records consent, and disagreeing swaps
     * in the confirm page. On the confirm page, agreeing also records consent, while disagreeing
     * ends the process.
     */
    private void setupGuidePages(){
        protectView = View.inflate(getContext(), R.layout.view_userinfo_protect, null);
        protectConfirmView = View.inflate(getContext(), R.layout.view_userinfo_protect_comfirm, null);
        LinearLayout protectLayout = (LinearLayout) protectView.findViewById(R.id.ll_userinfo_protect);
        LinearLayout protectConfirmLayout = (LinearLayout) protectConfirmView.findViewById(R.id.ll_useinfo_protect_confirm);

        TextView agreeBtn = (TextView)protectView.findViewById(R.id.tv_agree);
        TextView disagreeBtn = (TextView)protectView.findViewById(R.id.tv_disagree);
        TextView protectTv = (TextView) protectView.findViewById(R.id.tv_guid_page);

        agreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptGuide(protectView);
            }
        });

        disagreeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                replaceView(protectView, protectConfirmView);
            }
        });

        // The two clickable spans below cover fixed character ranges, 58–64 and 65–71, of this
        // string resource, so any change to its text or translation must move those offsets.
        String protectGuideTip = getContext().getResources().getString(R.string.user_infi_protectd);
        SpannableStringBuilder spannableStringBuilder =new SpannableStringBuilder(protectGuideTip);

        ClickableSpan spanOne = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getContext(), "https://agreements.example/game/userAgreement.html", getContext().getString(R.string.user_pro));
            }

            //设置样式，这里将字体设置成红色并去掉下划线
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ffff2f2f"));
                ds.setUnderlineText(false);
            }
        };

        ClickableSpan spanTwo = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                MyWebViewActivity.startActivity(getContext(), "https://agreements.example/game/privacyPolicy.html", getContext().getString(R.string.pri_pro));
            }

            //设置样式，这里将字体设置成红色并去掉下划线
            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#ffff2f2f"));
                ds.setUnderlineText(false);
            }
        };
        spannableStringBuilder.setSpan(spanOne, 58, 64,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStringBuilder.setSpan(spanTwo, 65, 71,  Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);//这里特别要注意的就是第一个位置参数和第二个位置参数，第一个参数是你要标记的字符串在你这整个语句中的开始位置，第二个参数是要标记的字符串在你这整个语句的结束位置。

        protectTv.setMovementMethod(LinkMovementMethod.getInstance());//不设置没有效果
        protectTv.setText(spannableStringBuilder);

        TextView agreeConfirmBtn = (TextView)protectConfirmView.findViewById(R.id.tv_agree_two);
        TextView disagreeConfirmBtn = (TextView)protectConfirmView.findViewById(R.id.tv_disagree_two);

        agreeConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                acceptGuide(protectConfirmView);
            }
        });

        disagreeConfirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rejectGuide(protectConfirmView);
            }
        });
        // Sizes are in dp and are reapplied on rotation: the first page is 310×437 in portrait and
        // 460×280 in landscape.
        viewAutoOrientation(protectLayout, 310f,437,460,280f);
        viewAutoOrientation(protectConfirmLayout, 310f,230,350,230f);
    }

    /**
     * Stores the already_agree_page flag that showGuidPage checks, so the guide does not show
     * again after consent.
     */
    private void acceptGuide(View protectView){
        PreferencesUtil.putBoolean(getContext(), "already_agree_page", true);
        removeView(protectView);
        BranelinSDKEvents.logCustomEvent("app_guid_page_select",new HashMap(){{put("result","1");}});
        if (guidePageListener!=null) guidePageListener.success(null);
    }

    private void replaceView(View currentView, View newView){
        removeView(currentView);
        addView(newView);
    }

    /**
     * Logs result "0" and then ends the whole process with System.exit(0), so nothing after this
     * call runs.
     */
    private void rejectGuide(View protectView){
        BranelinSDKEvents.logCustomEvent("app_guid_page_select",new HashMap(){{put("result","0");}});
        removeView(protectView);
        System.exit(0);
    }

    @Override
    public abstract void start();
    public abstract void openView(int viewId, CommonListener<Object, Object> listener);
    public abstract void dismissView();

    public void addLoadingView() {
        addView(loadingView);
    }

    /**
     * A null view is ignored. The view is removed before it is added so that one already in the
     * root frame is detached before being attached again.
     */
    public void addView(View view) {
        if (view == null) return;
        removeView(view);
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // The loading overlay is excluded so that currView keeps pointing at the screen
                // beneath the spinner.
                if (view != loadingView) {
                    currView = view;
                }
                rootView.addView(view);
            }
        });
    }

    /**
     * Removes the view only if it has a parent, so calling this for a view that was never added or
     * was already removed does nothing.
     */
    public void removeView(View view) {
        if (view == null) return;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (view.getParent() != null) {
                    rootView.removeView(view);
                }
            }
        });
    }

    public void removeLoadingView() {
        removeView(loadingView);
    }

    @Override
    public void removeCurrView() {
        removeView(currView);
    }

    @Override
    public void clickBlankDiss(View view) {
        InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Detaches the spinner and the given view, then refreshes the cached token from the SDK; that
     * token may be null when nobody is logged in.
     */
    @Override
    public void updateAccessToken(View view) {
        removeLoadingView();
        removeView(view);
        accessToken = BranelinSDKAccessToken.currentAccessToken();
    }

    @Override
    public String getAppDistributor() {
        return BranelinSDKCore.getAppDistributor(getContext());
    }

    /**
     * The loading overlay is added and removed in the same call, since starting the web activity
     * does not wait; a blank URL only logs and opens nothing.
     */
    @Override
    public void openPrivacyProtocol() {
        addLoadingView();
        LogUtil.d("click openPrivacyProtocol");
        String url = TermManager.getInstance().getPrivacyPolicyURL();
        if (!StringUtil.isBlank(url)) {
            MyWebViewActivity.startActivity(getContext(), url, getContext().getString(R.string.pri_pro));
        } else {
            LogUtil.e("openPrivacyProtocol url is null");
        }
        removeLoadingView();
    }

    @Override
    public void openUserProtocol() {
        addLoadingView();
        LogUtil.d("click openUserProtocol");
        String url = TermManager.getInstance().getUserPolicyURL();
        if (!StringUtil.isBlank(url)) {
            MyWebViewActivity.startActivity(getContext(), url, getContext().getString(R.string.user_pro));
        } else {
            LogUtil.e("openUserProtocol url is null");
        }
        removeLoadingView();
    }


    public Context getContext() {
        return contextRef.get();
    }

    /**
     * Creates the map on first use and then scans every entry, returning the listener whose key
     * equals viewId, or null when no entry matches.
     */
    public CommonListener getOpenViewListenerByViewId(int viewId){
        if (openViewMap == null)
            openViewMap = new HashMap<>();

        CommonListener commonListener = null;
        for (Map.Entry<Integer, CommonListener<Object, Object>> entry : openViewMap.entrySet()) {
            if(viewId == entry.getKey()) commonListener = entry.getValue();
        }
        return commonListener;
    }

    @Override
    public FrameLayout getRootView() {
        return rootView;
    }

    @Override
    public void setInnerLoginListener(InnerListener<BranelinSDKUILoginAccessToken, String> innerLoginListener) {
        this.innerLoginListener = innerLoginListener;
    }

    /**
     * Shows the spinner, initialises the SDK with sdkVersion, and calls the subclass start() once
     * init succeeds.
     */
    @Deprecated
    @Override
    public void sdkInit(String version) {
        addLoadingView();
        if(!StringUtil.isBlank(version)) sdkVersion = version;
        // On failure this calls itself again 3 s later with the same version until an init
        // succeeds. Each retry re-adds the loading view, and it is only removed on success.
        BranelinSDKCore.getInstance().SDKInit(getContext(), new BranelinSDKConfiguration(sdkVersion), new BranelinSDKCallback<BranelinSDKInitResult>() {
            @Override
            public void success(BranelinSDKInitResult obj) {
                LogUtil.e("SDKInit succeed");
                removeLoadingView();
                start();
            }

            @Override
            public void failure(BranelinSDKError error) {
                LogUtil.e("SDKInit error:"+error.toString());
                ToastUtil.center(getContext().getString(R.string.sdk_init_error), getContext());
                ThreadUtil.runOnMainThread(() -> sdkInit(sdkVersion), 3000);
            }
        });
    }

    /**
     * Logs in through the custom service with account creation on and mActiveCode. On success it
     * opens customer service, and on failure it toasts the mapped error; both paths remove the
     * spinner that the caller added.
     */
    public void loginWithCustomSVC(){
        LoginWithCustomSVC loginWithCustomSVC = new LoginWithCustomSVC();
        loginWithCustomSVC.setCreateAccount(true);
        loginWithCustomSVC.setActiveCode(mActiveCode);
        BranelinSDKLoginManager.getInstance().loginWithCustomSVC(getContext(), loginWithCustomSVC, new BranelinSDKCallback<BranelinSDKLoginResult>() {
            @Override
            public void success(BranelinSDKLoginResult result) {
                ClassUtils.LoginLogUtil.e("loginWithCustomSVC success");
                BranelinSDKCustomerManager.launchCustomer(getContext());
                removeLoadingView();
            }

            @Override
            public void failure(BranelinSDKError error) {
                ClassUtils.LoginLogUtil.e("loginWithCustomSVC error:" + error);
                parseBranelinSDKError(error);
                removeLoadingView();
            }
        });
    }

    /**
     * The local token shadows the field. A token that passes session verification opens customer
     * service directly, and otherwise the flow falls back to loginWithCustomSVC.
     */
    @Override
    public void openCustomer(){
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        addLoadingView();
        if(accessToken!=null){
            ClassUtils.LoginLogUtil.e("accessToken is not null");
            BranelinSDKLoginManager.getInstance().verifySessionToken(getContext(), accessToken.getSessionToken(), new BranelinSDKCallback<String>() {
                @Override
                public void success(String result) {
                    ClassUtils.LoginLogUtil.e("verifySessionToken success");
                    BranelinSDKCustomerManager.launchCustomer(getContext());
                    removeLoadingView();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    // No spinner removal here, because loginWithCustomSVC removes it once its own
                    // callback runs.
                    ClassUtils.LoginLogUtil.e("verifySessionToken failure:" + error);
                    loginWithCustomSVC();
                }
            });
        }else{
            LogUtil.e("accessToken is null");
            loginWithCustomSVC();
        }
    }

    /**
     * The listener must be non-null, since both callbacks call it. hasLogin is cleared only after
     * the listener has been told of success.
     */
    @Override
    public void logout(InnerListener listener) {
        addLoadingView();
        BranelinSDKLoginManager.getInstance().logout((Activity) getContext(), new BranelinSDKCallback<String>() {
            @Override
            public void success(String result) {
                removeLoadingView();
                ClassUtils.LoginLogUtil.e("logout success");
                listener.onSuccessful(result);
                hasLogin = false;
            }

            @Override
            public void failure(BranelinSDKError error) {
                removeLoadingView();
                ClassUtils.LoginLogUtil.e("logout failure:" + error);
                listener.onFailed(error);
                parseBranelinSDKError(error);
            }
        });
    }

    /**
     * Resolves in one of three ways: immediate success when hasLogin is set and a token exists;
     * server verification of the session when only a token exists, recording accountId on success;
     * and TOKEN_NULL failure when no token exists.
     */
    @Override
    public void verifyToken(InnerListener<BranelinSDKAccessToken, BranelinSDKError> listener) {
        BranelinSDKAccessToken accessToken = BranelinSDKAccessToken.currentAccessToken();
        // Clears a stale flag, so hasLogin can never short-circuit verification without a token
        // present.
        if (accessToken == null) hasLogin = false;
        if (hasLogin) {
            listener.onSuccessful(accessToken);
        } else if (accessToken != null) {
           //验证accessToken是否过期
           addLoadingView();
            BranelinSDKLoginManager.getInstance().verifySessionToken(getContext(), accessToken.getSessionToken(), new BranelinSDKCallback<String>() {
                @Override
                public void success(String result) {
                    LogUtil.e("verifyToken success:"+result);
                    accountId = accessToken.getAccountID();
                    listener.onSuccessful(accessToken);
                    removeLoadingView();
                }

                @Override
                public void failure(BranelinSDKError error) {
                    LogUtil.e("verifyToken onFailed1:" + error);
                    listener.onFailed(error);
                    removeLoadingView();
                }
            });
        } else {
            LogUtil.e("verifyToken onFailed2:" + InternalError.TOKEN_NULL);
            listener.onFailed(InternalError.TOKEN_NULL);
        }
    }

    /**
     * Shows the guide only when consent has not been stored and the distributor name contains one
     * of three substrings, ignoring case. The listener is then held until the user agrees, and the
     * method returns true. Otherwise the listener fires at once and the method returns false.
     */
    @Override
    public boolean showGuidPage(CommonListener<Object, Object> listener) {
        String distributor = getAppDistributor();
        LogUtil.e("uicore distributor:" + distributor);
        if(!PreferencesUtil.getBoolean(getContext(),"already_agree_page",false)
                && distributor!=null && (distributor.toLowerCase().contains("toutiao") || distributor.toLowerCase().contains("douyin") || distributor.toLowerCase().contains("taptap"))){
            BranelinSDKEvents.logCustomEvent("app_guid_page_show",null);
            // notified once the user agrees on the guide page
            guidePageListener = listener;
            addView(protectView);
            return true;
        } else {
            guidePageListener = listener;
            if (listener!=null) listener.success(null);
            return false;
        }
    }

    /**
     * Same countdown with both colours 0, which leaves the text colour unchanged.
     */
    public CountDownTimer countTimer(final TextView tv, final String finishText, final int secondes) {
        return countTimer(tv, finishText, 0, 0, secondes);
    }

    public CountDownTimer countTimer(final TextView tv, final String finishText, final int millisTextColor, final int finishTextColor, final int secondes) {
        // The timer is returned unstarted, so the caller must call start(). It runs for
        // secondes×1000 ms and ticks every 1000 ms; for example, 60 gives a 60 000 ms run.
        return new CountDownTimer(secondes * 1000, 1000) {
            @Override
            public void onTick(long mms) {
                // Integer division of the remaining milliseconds, so 59 400 ms shows "59s"; the
                // view stays unclickable until onFinish.
                tv.setText(String.format("%ds", mms / 1000));
                tv.setClickable(false);
                //set millisTextColor if millisTextColor valid
                if (millisTextColor!=0) tv.setTextColor(millisTextColor);
            }

            @Override
            public void onFinish() {
                tv.setText(finishText);
                tv.setClickable(true);
                //set finishTextColor if finishTextColor valid
                if (finishTextColor!=0) tv.setTextColor(finishTextColor);
            }
        };
    }

    /**
     * Converts the dp sizes for the current orientation to pixels and applies them. It then
     * registers a receiver that reapplies them on each orientation broadcast, while any other
     * orientation value leaves the size unchanged.
     */
    @Override
    public void viewAutoOrientation(final View targetView, final float portraitWidth, final float portraitHeight, final float landscapeWidth, final float landscapeHeight) {
        //判断当前屏幕方向
        int orientation = getContext().getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            int width = ViewUtil.dp2px(getContext(), landscapeWidth);
            int height = ViewUtil.dp2px(getContext(), landscapeHeight);
            ViewUtil.setViewLayoutParams(targetView, width, height);
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            int width = ViewUtil.dp2px(getContext(), portraitWidth);
            int height = ViewUtil.dp2px(getContext(), portraitHeight);
            ViewUtil.setViewLayoutParams(targetView, width, height);
        }
        //注册屏幕广播
        BroadcastReceiver orientationReceiver = new OrientationReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                //判断当前屏幕方向
                int orientation = context.getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    ViewUtil.setViewLayoutParams(targetView, ViewUtil.dp2px(getContext(),
                            landscapeWidth), ViewUtil.dp2px(getContext(),
                            landscapeHeight));
                } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                    ViewUtil.setViewLayoutParams(targetView, ViewUtil.dp2px(getContext(),
                            portraitWidth), ViewUtil.dp2px(getContext(),
                            portraitHeight));
                } else {
                    return;
                }
            }
        };
        // Each call registers its own receiver against the current context.
        getContext().registerReceiver(orientationReceiver, OrientationReceiver.createIntentFilter());
    }

    @Override
    public void openNotice() {
    }

    @Override
    public void openQQ() {
        // Shows a toast telling the user whether the SDK could open the chat group.
        if (BranelinSDKCore.getInstance().openJoinChatGroup(getContext())) {
            ToastUtil.center("跳转QQ群成功",getContext());
        } else {
            ToastUtil.center("跳转QQ群失败",getContext());
        }
    }

    /**
     * Shows readRes when the flag passed in is true and notReadRes when it is false, then returns
     * the inverted flag; for example, true shows readRes and returns false.
     */
    @Override
    public boolean readProtocol(boolean readProcotol, ImageView ivReadProtocol, int readRes, int notReadRes) {
        LogUtil.e("click readProtocol");
        if (readProcotol) {
            ivReadProtocol.setImageResource(readRes);
            readProcotol = false;
        } else {
            ivReadProtocol.setImageResource(notReadRes);
            readProcotol = true;
        }
        return readProcotol;
    }

    /**
     * Turns an SDK error into exactly one centred toast: either a fixed message that returns early
     * or the message picked by the switch.
     */
    public void parseBranelinSDKError(BranelinSDKError error) {
        String message;
        switch (error.getClientCode()) {
            case 10012:
                message = getContext().getString(R.string.net_error);
                break;
            case 2:
                message = getContext().getString(R.string.login_cancel);
                break;
            case 10021:
                ToastUtil.center("您还没登录，请登录后操作", getContext());
                return;
            case 10073:
                message = error.getClientMessage();
                break;
            case 10014:
                // Checks seven phone-binding domain codes in order, each showing its own toast.
                // Any other domain code falls through to the server's domain message.
                if (error.getDomainCode() == PhoneBindErrorCode.PHONE_ALREADY_BOUND) {
                    ToastUtil.center("绑定失败，该手机号已经被绑定", getContext());
                    return;
                }
                if (error.getDomainCode() == PhoneBindErrorCode.OPERATION_FAILED) {
                    ToastUtil.center("操作失败", getContext());
                    return;
                }
                if (error.getDomainCode() == PhoneBindErrorCode.INVALID_PHONE_FORMAT) {
                    ToastUtil.center("手机格式不正确", getContext());
                    return;
                }
                if (error.getDomainCode() == PhoneBindErrorCode.INVALID_VERIFY_CODE) {
                    ToastUtil.center("验证码无效", getContext());
                    return;
                }
                if (error.getDomainCode() == PhoneBindErrorCode.VERIFY_CODE_TOO_FREQUENT) {
                    ToastUtil.center("验证码发送频繁", getContext());
                    return;
                }
                if (error.getDomainCode() == PhoneBindErrorCode.ACCOUNT_NOT_REGISTERED) {
                    ToastUtil.center("当前账号还未注册", getContext());
                    return;
                }
                if (error.getDomainCode() == PhoneBindErrorCode.LOGIN_EXPIRED) {
                    ToastUtil.center("登录信息过期", getContext());
                    return;
                }
                message = error.getDomainMessage();
                break;
            case 10022:
                message = getContext().getString(R.string.sdkinit_error);
                break;
            case 100000:
                // Logs the domain code and message as a custom event before picking the
                // phone-number failure text.
                BranelinSDKEvents.logCustomEvent("aliyun_code", new HashMap(){{put("aliyun_code", error.getDomainCode()); put("aliyun_msg", error.getDomainMessage());}});
                // Appended to every message in this branch; for example, domain code 600008
                // produces the mobile-data message ending "(600008)".
                String codeExtra = "("+error.getDomainCode()+")";
                switch (error.getDomainCode()){
                    case 600008:
                        message = "获取手机号码失败，请开启移动数据网络。" + codeExtra;
                        break;
                    case 600012:
                        message = "获取手机号码失败，请检查网络环境后重试。" + codeExtra;
                        break;
                    case 600007:
                        message = "获取手机号码失败，请检查您的SIM卡。" + codeExtra;
                        break;
                    default:
                        message = "获取手机号码失败，请联系q群管理。" + codeExtra;
                }
                break;
            // Any client code not listed above shows the generic developer_error string.
            default:
                message = getContext().getString(R.string.developer_error);
        }

        ToastUtil.center(message, getContext());
    }

}
