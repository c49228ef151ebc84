/*
 * Gives the game one shared object for starting the SDK, reporting roles, reaching cloud files,
 * rankings, redeem codes, social and rating screens, and forwarding Activity lifecycle events.
 * Most methods either run a command class through BaseTask.executeTask, passing an info object
 * that carries the context plus an optional callback, or hand the call to a manager singleton.
 * SDKInit's success callback is the only place that sets hasInit. showGuidPage drives a two-page
 * consent flow on the Activity's content frame. Role reports are retried through RoleLoadCallback,
 * which counts failures in loadTimes on this object.
 */
package com.branelin.core;

import android.app.Activity;
import android.app.AppOpsManager;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.base.IPublic;
import com.base.id.Puid;
import com.base.util.LogUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.facebook.applinks.AppLinkData;
import com.branelin.BraneLinSDK;
import com.branelin.authcore.info.BranelinSDKInitResult;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKConfiguration;
import com.branelin.sdk.R;
import com.branelin.sdk.command.AppPauseCommand;
import com.branelin.sdk.command.AppResumeCommand;
import com.branelin.sdk.command.ActivityResultCommand;
import com.branelin.sdk.command.AppInitCmd;
import com.branelin.sdk.command.EmptyCommand;
import com.branelin.sdk.command.ExitGameHandler;
import com.branelin.sdk.command.InitCommand;
import com.branelin.sdk.command.ReportRoleInfoCmd;
import com.branelin.sdk.base.InternalInitUtil;
import com.branelin.sdk.info.GameConfig;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.cloud.CloudFileManager;
import com.branelin.sdk.commond.Info.ActivityResultInfo;
import com.branelin.sdk.commond.Info.CodeInfo;
import com.branelin.sdk.commond.Info.ConfigurationInfo;
import com.branelin.sdk.commond.Info.ExtrasInfo;
import com.branelin.sdk.commond.Info.NameInfo;
import com.branelin.sdk.commond.Info.NamedValueInfo;
import com.branelin.sdk.commond.Info.TextInfo;
import com.branelin.sdk.commond.Info.TokenInfo;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.rank.RankManager;
import com.branelin.sdk.rating.RatingActivity;
import com.branelin.sdk.rating.RatingManager;
import com.branelin.sdk.redeem.RedeemManager;
import com.branelin.sdk.social.SocialManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Only one instance exists; callers reach it through getInstance, since the constructor is
 * private.
 */
public class BranelinSDKCore implements IPublic {

    /**
     * timestamp, region and mActivateCode are only written and read through their setters and
     * getters; nothing else in this class uses them.
     */
    private String timestamp;
    private String region;
    private String mActivateCode;

    /**
     * Becomes true only after an InitCommand run succeeds, and nothing here sets it back to false.
     */
    private boolean hasInit = false;

    private FrameLayout rootView;
    private View useinfo_protect;
    private View useinfo_protect_comfirm;
    /**
     * Preference key whose stored true value makes showGuidPage skip the consent page and call
     * onAgree at once.
     */
    private final String AGREE_PAGE = "already_agree_page";
    private boolean read = false;

    /**
     * showGuidPage uses this value to decide whether the consent page applies.
     */
    public static String getAppDistributor(Context context){
        return SdkInfo.getFinalDistributor(context);
    }

    /**
     * Wraps the configuration's map and the context in an ExtrasInfo and runs InitCommand. An
     * error is forwarded to sdkCallback.failure. On success, hasInit is set and a new, empty
     * BranelinSDKInitResult is passed to success. sdkCallback may be null, but configuration may
     * not, because toMapContent is called on it.
     */
    public void SDKInit(Context context, BranelinSDKConfiguration configuration,
                        final BranelinSDKCallback<BranelinSDKInitResult> sdkCallback) {
        ExtrasInfo extrasInfo = new ExtrasInfo(context, configuration.toMapContent());
        BaseTask.TaskCallback<CodeInfo> taskCallback = new BaseTask.TaskCallback<CodeInfo>() {
            @Override
            public void onFinished(TaskResult<CodeInfo> result) {
                if (result.isError()) {
                    LogUtil.e("testLog sdkinit error:" + result.getError());
                    if (sdkCallback != null)
                        sdkCallback.failure(result.getError());
                } else {
                    LogUtil.i("testLog sdkinit finish:" + result.getData().getCode());
                    // Set before the callback runs, so a success handler that calls isHasInit
                    // already sees true.
                    hasInit = true;
                    if (sdkCallback != null)
                        sdkCallback.success(new BranelinSDKInitResult());
                }
            }
        };
        BaseTask.executeTask(InitCommand.class, extrasInfo, taskCallback);
    }


    /**
     * 推送游戏启动appinit，
     *
     * @param activity 构造参数
     */
    public void appInit(Context activity) {
        // Runs AppInitCmd under a fixed command name. The result is only logged, and the caller
        // gets no callback or return value.
        NamedValueInfo valueInfo = new NamedValueInfo(activity, "CmdAppinit0");
        BaseTask.TaskCallback<TextInfo> taskCallback = new BaseTask.TaskCallback<TextInfo>() {
            @Override
            public void onFinished(TaskResult<TextInfo> result) {
                if (result.isError()) {
                    LogUtil.e("testLog appinit error:" + result.getError().getClientMessage());
                } else {
                    LogUtil.i("testLog appinit finish:" + result.getData().getValue());
                }
            }
        };
        BaseTask.executeTask(AppInitCmd.class, valueInfo, taskCallback);
    }

    /**
     * Runs ExitGameHandler. On success the caller receives the fixed string "success" rather than
     * the token value, which is only logged.
     */
    public void exitGame(Context context, final BranelinSDKCallback<String> sdkCallback){
        BaseTask.TaskCallback<TokenInfo> loginTaskCallback = new BaseTask.TaskCallback<TokenInfo>() {
            @Override
            public void onFinished(TaskResult<TokenInfo> result) {
                if (result.isError()) {
                    LogUtil.e("testLog exitGame error:" + result.getError());
                    if (sdkCallback != null)
                        sdkCallback.failure(result.getError());
                } else {
                    LogUtil.e("testLog exitGame finish:" + result.getData().getValue());
                    if (sdkCallback != null)
                        sdkCallback.success("success");
                }
            }
        };
        BaseTask.executeTask(ExitGameHandler.class, new TaskStartInfo(context), loginTaskCallback);
    }

    /**
     * Hands the code and listener straight to the RedeemManager singleton.
     */
    public void getRedeemData(String redeem, RedeemManager.RedeemListener listener) {
        RedeemManager.getInstance().getRedeem(redeem, listener);
    }

    /**
     * 获取排行榜数据
     *
     * @param key
     * @param page
     * @param pageSize
     * @param listener
     */
    public void fetchRanking(String key, int page, int pageSize, final RankManager.RankResListener listener) {
        // page and pageSize are passed through unchanged; any paging rules belong to RankManager.
        RankManager.getInstance().getRankQuery(key, page, pageSize, listener);
    }

    /**
     * DEBUG
     *
     * @param bool
     */
    public void setDebug(boolean bool) {
        // Both host switches follow the flag in either direction. Lowering the log level and
        // turning on the SDK debug log happen only when the flag is true, so passing false does
        // not turn them off again.
        BraneLinSDK.resetAdsHost(bool);
        ApiHostManager.setDebugMode(bool);
        if (bool) {
            LogUtil.e("Branelin SDK open log");
            LogUtil.setLevel(0);
            BraneLinSDK.showDebugLog(true);
        }
    }


    /**
     * Read and save both go through the shared CloudFileManager, which reports results through the
     * listener.
     */
    public void getCloudFile(String fileName, CloudFileManager.CloudFileResListener<String> listener) {
        CloudFileManager sourceManager = CloudFileManager.getInstance();
        sourceManager.getCloudFile(fileName, listener);
    }

    public void saveCloudFile(String fileName, int type, String jsonData, CloudFileManager.CloudFileResListener<String> listener) {
        CloudFileManager sourceManager = CloudFileManager.getInstance();
        sourceManager.saveCloudFile(fileName, type, jsonData, listener);
    }

    /**
     * Reads the game id from SdkInfo's stored settings for this context.
     */
    public String getGameId(Context activity) {
        return SdkInfo.getValue(SdkInfo.SdkKey.KEY_GAMEID, activity);
    }

    /**
     * Each report gets its own RoleLoadCallback bound to this info. On failure that callback may
     * schedule RoleLoadRetryTask, which calls this method again with the same info.
     */
    public void onRoleLoaded(BranelinSDKRoleInfo info) {
        final BaseTask.TaskCallback<NameInfo> taskCallback = new RoleLoadCallback(this, info);
        BaseTask.executeTask(ReportRoleInfoCmd.class, info, taskCallback);
    }

    /**
     * 设置用户id
     *
     * @param id id
     */
    public void setGameUserID(Context context, String id) {
        // The id is stored through GameConfig together with the context.
        GameConfig.getInstance().setRoleId(context, id);
    }

    /**
     * setAdsUrl and setSdkUrl change hosts only for requests made after the call; setDebug also
     * resets the ads host.
     */
    public void setAdsUrl(String host) {
        BraneLinSDK.setAdsHost(host);
    }

    public void setSdkUrl(String host) {
        ApiHostManager.setApiHost(host);
    }

    public void onActivityBackPressed(Activity activity) {
        LogUtil.d("onActivityBackPressed:" + activity);
    }

    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        LogUtil.d("onConfigurationChanged:" + activity);
        // The new configuration is handed to EmptyCommand with no callback, so the caller learns
        // nothing about the outcome.
        BaseTask.executeTask(EmptyCommand.class, new ConfigurationInfo(activity, newConfig), null);
    }

    public void onActivityCreate(Activity activity, Bundle bundle) {
        LogUtil.d("BranelinSDKCore---onActivityCreate:" + activity);
    }

    public void onActivityStart(Activity activity) {
        LogUtil.d("onActivityStart:" + activity);
        // onActivityStart and onActivityStop only log and forward the Activity to BraneLinSDK.
        BraneLinSDK.onStart(activity);
    }

    public void onActivityStop(Activity activity) {
        LogUtil.d("onActivityStop:" + activity);
        BraneLinSDK.onStop(activity);
    }

    public void onActivityResume(Activity activity) {
        LogUtil.d("onActivityResume:" + activity);
        BraneLinSDK.onResume(activity);
        // BraneLinSDK is notified first, then the command task is queued. onActivityPause keeps
        // the same order.
        BaseTask.executeTask(AppResumeCommand.class, new TaskStartInfo(activity), null);
    }

    public void onActivityPause(Activity activity) {
        LogUtil.d("onActivityPause:" + activity);
        BraneLinSDK.onPause(activity);
        BaseTask.executeTask(AppPauseCommand.class, new TaskStartInfo(activity), null);
    }

    /**
     * Packs the request code, result code and returned intent into an ActivityResultInfo and runs
     * ActivityResultCommand without a callback.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        LogUtil.d("onActivityResult:" + activity + "--resultCode:" + resultCode + "---resultCode:" + resultCode);
        ActivityResultInfo ari = new ActivityResultInfo(activity);
        ari.setRequestCode(requestCode);
        ari.setResultCode(resultCode);
        ari.setData(data);
        BaseTask.executeTask(ActivityResultCommand.class, ari, null);
    }

    public void onActivityDestroy(Activity activity) {
        LogUtil.d("onActivityDestroy:" + activity);
        BraneLinSDK.onDestroy(activity);
        // When the AppsFlyer switch is unset it counts as enabled, so the conversion listener is
        // dropped unless the switch is stored as false.
        if (SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_ENABLE_AF, true, activity)) {
            AppsFlyerLib.getInstance().unregisterConversionListener();
        }
    }

    public boolean openJoinWhatsappChatting(Context context){
        return SocialManager.getInstance().openWhatsApp(context);
    }

    public boolean openJoinChatGroup(Context context){
        return SocialManager.getInstance().openAddChatGroup(context);
    }

    public boolean openRating(Context context){
        return RatingManager.openRating(context);
    }

    public boolean openRatingView(Context context){
        return RatingActivity.openRatingView(context);
    }

    // 通过反射获取系统通知权限设置信息

    public boolean isUserNotificationEnable(Context context){
        // Chooses a check by API level: 26 and up asks the notification service through
        // reflection, 19 to 25 asks AppOpsManager, and anything older returns false.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
            return isEnableV26( context);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            return isEnabledV19( context);
        } else {
            return false;
        }
    }

    /**
     * Gets the hidden service object from NotificationManager through its private getService
     * method, then calls areNotificationsEnabledForPackage with this package name and uid. Any
     * reflection or invocation failure yields true.
     */
    private boolean isEnableV26(Context context){
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;

        try {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Method method = manager.getClass().getDeclaredMethod("getService");
            method.setAccessible(true);
            Object object =  method.invoke(manager);

            method = object.getClass().getDeclaredMethod("areNotificationsEnabledForPackage", String.class, int.class);
            method.setAccessible(true);
            return (boolean) method.invoke(object, pkg, uid);
        } catch (Exception e){
            return true;
        }
    }

    /**
     * Reads the OP_POST_NOTIFICATION constant by reflection and passes it to checkOpNoThrow with
     * this uid and package. The result is true only when the mode equals MODE_ALLOWED. Any
     * exception is printed and yields false.
     */
    private boolean isEnabledV19(Context context){
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        ApplicationInfo appInfo = context.getApplicationInfo();
        String pkg = context.getApplicationContext().getPackageName();
        int uid = appInfo.uid;
        Class appOpsClass = null;
        try {
            appOpsClass = Class.forName(AppOpsManager.class.getName());
            Method checkOpNoThrowMethod = appOpsClass.getMethod("checkOpNoThrow", new Class[]{Integer.TYPE, Integer.TYPE, String.class});
            Field opPostNotificationValue = appOpsClass.getDeclaredField("OP_POST_NOTIFICATION");

            // OP_POST_NOTIFICATION is a static field, so Field.get ignores the object argument
            // here.
            int value = (int) opPostNotificationValue.get(Integer.class);
            return ((int) checkOpNoThrowMethod.invoke(appOps, value, uid, pkg) == AppOpsManager.MODE_ALLOWED);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }
    // 直接跳转到系统通知设置
    public void openSystemNotificationSetting(Context context){
        // The first attempt targets the app's notification settings screen with extras chosen by
        // API level. If building or starting it throws, the catch block opens this package's app
        // details screen instead. That fallback's startActivity sits outside any try, so an
        // exception there reaches the caller.
        try {
            Intent intent = new Intent();
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // android 8.0引导
                intent.putExtra("android.provider.extra.APP_PACKAGE", context.getPackageName());
                intent.putExtra("android.provider.extra.CHANNEL_ID", context.getApplicationInfo().uid);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // android 5.0-7.0
                intent.putExtra("app_package", context.getPackageName());
                intent.putExtra("app_uid", context.getApplicationInfo().uid);
            } else {
                // 其他
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                // Below LOLLIPOP the notification action is replaced by the app details action,
                // with a package URI built from this package name.
                intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            }

            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent();
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));
            context.startActivity(intent);
        }
    }
	
    /**
     * Returns versionCode as a decimal string, for example 42 becomes "42". If the package is not
     * found, it returns the empty string.
     */
    public String getVersionCodeUtil(Context context) {
        String versionCode = "";
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo packageInfo = pm.getPackageInfo(context.getPackageName(), 0);
            versionCode = "" + packageInfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionCode;
    }

    /**
     * If the package lookup fails, this returns a fixed placeholder text instead of null.
     */
    public String getVersionNameUtil(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "versionName_unknown";
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getmActivateCode() {
        return mActivateCode;
    }

    public void setmActivateCode(String mActivateCode) {
        this.mActivateCode = mActivateCode;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * 从主线程移除某个界面
     *
     */
    public void removeView(final View view) {
        // The parent check happens when the Runnable runs, not when it is posted, so a view that
        // has no parent by then is skipped. rootView is assigned only in showGuidPage, so that
        // method must run first.
        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                if (view != null && view.getParent() != null) {
                    rootView.removeView(view);
                }
            }
        });
    }

    /**
     * 从主线程添加某个界面
     *
     */
    public void addView(final View view) {
        // Removal is requested before the add so a view that is still attached is detached first.
        // ViewGroup.addView throws when the child already has a parent.
        removeView(view);
        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                rootView.addView(view);
            }
        });
    }

    private BranelinSDKCore(){}

    /**
     * The holder class is initialised on the first getInstance call. JVM class initialisation runs
     * once and is thread-safe, so no locking is needed.
     */
    private static class InstanceHolder {
        static BranelinSDKCore instance = new BranelinSDKCore();
    }

    public static BranelinSDKCore getInstance() {
        return BranelinSDKCore.InstanceHolder.instance;
    }

    /**
     * Delegates to Puid with the given context.
     */
    public static String getPuid(Context context){
        return Puid.getPuid(context);
    }

    /**
     * 设置自定义的Facebook deferred deep link
     *
     */
    public static interface FBAppLinkListener extends IPublic {
        /**
         * 返回facebook deffer deeplink
         *
         * @param appLinkData 返回实例
         */
        public void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }public static void setFBAppLinkListener(final FBAppLinkListener l) {
        // Installs a wrapper in InternalInitUtil that forwards deferred app link data to l. A null
        // l still installs the wrapper, which then drops the data.
        InternalInitUtil.setAppLinkListener( new InternalInitUtil.AppLinkDataListener() {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData) {
                if (l != null) {
                    l.onDeferredAppLinkDataFetched(appLinkData);
                }
            }
        });
    }

    /**
     * 设置自定义的AppsFlyer浏览数据回调
     *
     */
    public static interface AFConversionListener extends IPublic {
        /**
         * Receives the install conversion data map from the wrapper that setListener installs.
         */
        public void onInstallConversionDataLoaded(Map<String, String> conversionData);
    }
    public static void setListener(final AFConversionListener l) {
        // Registers a wrapper for data that arrives later.
        InternalInitUtil.setConversionListener(new InternalInitUtil.ConversionDataListener() {
            public void onInstallConversionDataLoaded(Map<String, String> conversionData) {
                if (l != null) {
                    l.onInstallConversionDataLoaded(conversionData);
                }
            }
        });
        // Data that InternalInitUtil already holds is delivered at once, so a listener set after
        // the conversion data has arrived still receives it.
        if (l != null && InternalInitUtil.getConversionData() != null) {
            l.onInstallConversionDataLoaded(InternalInitUtil.getConversionData());
        }
    }

    /**
     * onAgree is called after the user accepts, or immediately when no consent page is needed.
     */
    private interface GuidPageListener{
        void onAgree();
    }

    /**
     * These views are filled in by showGuidPage and given click handlers by onInitClickListen, so
     * showGuidPage must run before onInitClickListen.
     */
    private TextView tv_agree;
    private TextView tv_disagree;
    private TextView tv_guid_page;

    /**
     * The page is shown only when the agree preference is unset and the distributor, lowercased,
     * contains one of three markers. For example, "TapTap_CN" becomes "taptap_cn", which contains
     * "taptap", so the page is shown. In every other case, including a null distributor,
     * listener.onAgree runs immediately. When the page is shown, context is cast to Activity.
     */
    public void showGuidPage(final Context context, final GuidPageListener listener){
        String distributor = getAppDistributor(context);
        boolean isAgreePage =  PreferencesUtil.getBoolean(context,AGREE_PAGE,false);
        if(!isAgreePage){
            if(null != distributor && (distributor.toLowerCase().contains("toutiao") || distributor.toLowerCase().contains("douyin") || distributor.toLowerCase().contains("taptap"))){
                // rootView becomes the Activity's content frame; addView and removeView attach and
                // detach the consent pages here.
                rootView =((Activity)context).findViewById(android.R.id.content);
                useinfo_protect = View.inflate(context, R.layout.view_userinfo_protect,null);
                // The confirm page is inflated now but only added when the user declines on the
                // first page.
                useinfo_protect_comfirm = View.inflate(context,R.layout.view_userinfo_protect_comfirm,null);
                tv_agree = (TextView)useinfo_protect.findViewById(R.id.tv_agree);
                tv_disagree = (TextView) useinfo_protect.findViewById(R.id.tv_disagree);
                tv_guid_page =(TextView)useinfo_protect.findViewById(R.id.tv_guid_page);
                String content = context.getResources().getString(R.string.user_infi_protectd);
                SpannableStringBuilder style = new SpannableStringBuilder(content);
                //设置部分文字点击事件
                ClickableSpan clickableSpan_user = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = "https://game.example/terms/userAgreement.html";//用户协议
                        LogUtil.d("showGuidPage用户协议:" + url);
                        Uri uri = Uri.parse(url);
                        // FLAG_ACTIVITY_NEW_TASK is needed when context is not an Activity,
                        // because Android refuses to start an activity from such a context without
                        // it.
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        // Overrides the default link look with a fixed color and no underline.
                        ds.setColor(Color.parseColor("#ffff2f2f"));
                        ds.setUnderlineText(false);
                    }
                };
                ClickableSpan clickableSpan_privacy = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        String url = "https://game.example/terms/privacyPolicy.html";//隐私协议
                        LogUtil.d("showGuidPage隐私协议: " + url);
                        Uri uri = Uri.parse(url);
                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        ds.setColor(Color.parseColor("#ffff2f2f"));
                        ds.setUnderlineText(false);
                    }
                };
                //设置文字
                style.setSpan(clickableSpan_user, 58, 64, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                // The two spans cover fixed character ranges of the string resource, 58 to 64 and
                // 65 to 71 with the ends exclusive, so six characters each. Editing or translating
                // that text moves the clickable regions. A text shorter than 71 characters makes
                // setSpan throw.
                style.setSpan(clickableSpan_privacy, 65, 71, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                //配置给TextView
                tv_guid_page.setMovementMethod(LinkMovementMethod.getInstance());
                // The LinkMovementMethod set just above routes taps to the ClickableSpans; without
                // it the text is drawn but the links do nothing.
                tv_guid_page.setText(style);
                // The confirm page's buttons are looked up here because onInitClickListen wires
                // all four buttons in one pass.
                tv_agree_two = (TextView) useinfo_protect_comfirm.findViewById(R.id.tv_agree_two);
                tv_disagree_two = (TextView) useinfo_protect_comfirm.findViewById(R.id.tv_disagree_two);

                // Adding the page, logging the show event and wiring the buttons happen in this
                // order on every showing.
                addView(useinfo_protect);
                BranelinSDKEvents.logCustomEvent("app_guid_page_show",null);
                onInitClickListen(context,listener);
            } else {
                if(listener != null){
                    listener.onAgree();
                }
            }
        } else {
            if(listener != null){
                listener.onAgree();
            }
        }

    }
    private TextView tv_agree_two;
    private TextView tv_disagree_two;
    /**
     * Wires four buttons across the two pages. Declining on the first page swaps to the confirm
     * page. Declining on the confirm page logs result "0" and ends the process. Agreeing on either
     * page stores the preference, removes that page, logs result "1" and calls onAgree.
     */
    private void onInitClickListen(final Context context,final GuidPageListener listener){
        tv_disagree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView(useinfo_protect);
                addView(useinfo_protect_comfirm);
            }
        });
        tv_disagree_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeView(useinfo_protect_comfirm);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("result","0");
                BranelinSDKEvents.logCustomEvent("app_guid_page_select",hashMap);
                // Ends the whole process, so onAgree is never called on this path.
                System.exit(0);
            }
        });
        tv_agree.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The preference is written before the page is removed and onAgree runs, so the
                // next launch skips the page whatever the listener does.
                PreferencesUtil.putBoolean(context,AGREE_PAGE,true);
                removeView(useinfo_protect);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("result","1");
                BranelinSDKEvents.logCustomEvent("app_guid_page_select",hashMap);
                if(listener != null){
                    listener.onAgree();
                }
            }
        });
        tv_agree_two.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PreferencesUtil.putBoolean(context,AGREE_PAGE,true);
                removeView(useinfo_protect_comfirm);
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("result","1");
                BranelinSDKEvents.logCustomEvent("app_guid_page_select",hashMap);
                if(listener != null){
                    listener.onAgree();
                }
            }
        });
    }

    /**
     * Package-private so RoleLoadCallback can update it. It is shared by every onRoleLoaded call
     * and never reset here. The first and second failures each schedule a retry, and the third
     * does not. So at most two retries happen over the object's lifetime, across all roles.
     */
    int loadTimes;//角色上报失败次数

}
