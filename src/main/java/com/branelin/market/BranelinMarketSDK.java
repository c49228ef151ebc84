/*
 * A process-wide singleton that implements IPredefinedEvent by passing app, account, ad, order and
 * game events on to the AppLog analytics library and its GameReportHelper and WhalerGameHelper
 * helpers. The init overloads narrow down to one call: the shortest sets needPermission to false,
 * the middle one resolves the channel through InnerUtil, and the longest may first run a
 * permission request before innerInit configures and starts AppLog. Most other methods are
 * one-line forwards that keep no state, and several do nothing. Reporting calls rely on init
 * having run first, since only innerInit calls AppLog.init.
 */
package com.branelin.market;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.base.permission.PermissionFactory;
import com.base.permission.inteface.IPermRequestCallBack;
import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.ILogger;
import com.bytedance.applog.InitConfig;
import com.bytedance.applog.WhalerGameHelper;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinMarketSDK implements IPredefinedEvent {


    private static final String TAG = "BranelinMarketSDK";

    /**
     * Returns the single instance held by the nested holder class; the JVM builds it when Instance
     * is first touched, so the first getInstance call creates it and concurrent first calls still
     * get the same object.
     */
    public static BranelinMarketSDK getInstance() {
        return Instance.sdk;
    }

    private static class Instance {
        static BranelinMarketSDK sdk = new BranelinMarketSDK();
    }

    /**
     * Private, so getInstance is the only way to obtain the instance.
     */
    private BranelinMarketSDK() {
    }

    /**
     * With needPermission true, innerInit runs only from the permission callback, so AppLog does
     * not start until that request flow finishes; with false it runs at once on the calling
     * thread.
     */
    @Override
    public void init(Context context, String braneLinAppKey, final String oceanAppId, String version, String productId, String appName, final String channelName, String subChannelName, final boolean isGame, boolean needPermission) {
        // The anonymous callback captures this final copy together with the final oceanAppId,
        // channelName and isGame parameters.
        final Context ctx = context;
        if (needPermission) {
            PermissionFactory.create(context, false, false, 0x30, new String[]{"android.permission.READ_PHONE_STATE"}).askPermission(context, new IPermRequestCallBack() {
                @Override
                public void onFinishPermissionAsk() {
                    innerInit(ctx, oceanAppId, channelName, isGame);
                }
            });
        } else {
            innerInit(ctx, oceanAppId,channelName,  isGame);
        }
    }

    /**
     * Builds the AppLog configuration from the app id and channel, routes the library's log output
     * to Logcat at debug level under this class's tag, enables play features only when isGame is
     * true, turns on auto start and then initializes AppLog.
     */
    private void innerInit(Context context, String oceanAppId,String channelName, boolean isGame) {
        Log.i(TAG, "sdk init---channelName:" + channelName + "---appid:"+oceanAppId);
        final InitConfig config = new InitConfig(oceanAppId, channelName);
        config.setUriConfig(0);
        ILogger mLogger = new ILogger() {

            @Override
            public void log(String msg, Throwable tr) {
                Log.d(TAG, msg);
            }
        };
        config.setLogger(mLogger);
        config.setEnablePlay(isGame);
        config.setAutoStart(true);
        AppLog.init(context, config);
        // Reports a resume straight after init, so AppLog has a foreground session from this point
        // without waiting for the host's next onResume call.
        AppLog.onResume(context);
    }

    /**
     * The trim check makes a channel of spaces alone count as blank. For example, a config file
     * without a distributor key makes InnerUtil return "", which becomes "toutiao" here.
     */
    @Override
    public void init(Context context, String braneLinAppKey, String oceanAppId, String version, String productId, String appName, boolean isGame, boolean needPermission) {
        String mChannelName = getChannel(context);
        if (mChannelName == null || mChannelName.trim().length() == 0 || "null".equals(mChannelName)) {
            mChannelName = "toutiao";
        }
        init(context, braneLinAppKey, oceanAppId, version, productId, appName, mChannelName, mChannelName, isGame, needPermission);
    }

    /**
     * Shortest overload: it never asks for permission and goes through the channel lookup above.
     */
    @Override
    public void init(Context context, String braneLinAppKey, String oceanAppId, String version, String productId, String appName, boolean isGame) {
        init(context, braneLinAppKey, oceanAppId, version, productId, appName, isGame, false);
    }

    /**
     * Left empty, so activation is not reported anywhere.
     */
    @Override
    public void onAppActive() {

    }

    /**
     * Passes the activity lifecycle to AppLog. The host activity's onResume and onPause are
     * expected to call this method and onPause respectively.
     */
    @Override
    public void onResume(Activity activity) {
        Log.i(TAG, "BranelinMarketSDK---onResume");
        AppLog.onResume(activity);

    }

    @Override
    public void onPause(Activity activity) {
        Log.i(TAG, "BranelinMarketSDK---onPause");
        AppLog.onPause(activity);
    }

    /**
     * This method and the two after it pass the method or app name and the success flag unchanged
     * to the matching GameReportHelper event.
     */
    @Override
    public void onRegister(String method, boolean success) {
        Log.i(TAG, "BranelinMarketSDK---onRegister");
        GameReportHelper.onEventRegister(method, success);
    }

    @Override
    public void onLogin(String method, boolean success) {
        Log.i(TAG, "BranelinMarketSDK---onLogin");
        GameReportHelper.onEventLogin(method, success);
    }

    @Override
    public void onBindAccount(String appName, boolean success) {
        Log.i(TAG, "BranelinMarketSDK---onBindAccount");
        GameReportHelper.onEventAccessAccount(appName, success);
    }

    @Override
    public void onCreateRole(String roleName) {
        GameReportHelper.onEventCreateGameRole(roleName);
    }

    @Override
    public void onNextDayStay() {

        // Sends these three V3 events in this order on every call. Nothing here stops repeated
        // reports, so the caller decides when a next-day return has happened.
        AppLog.onEventV3("next_day_open");  //次日开启
        AppLog.onEventV3("retention_2d");   //2日留存
        AppLog.onEventV3("6");
    }

    @Override
    public void onWeekStay() {

        AppLog.onEventV3("retention_7d");   //7日留存
    }

    @Override
    public void onAddPaymentChannel(String payChannel, boolean success) {
        GameReportHelper.onEventAccessPaymentChannel(payChannel, success);
    }

    @Override
    public void onFormSubmit() {

    }

    @Override
    public void onViewContent(String contentId, String contentName, String contentType, int duration) {

    }

    @Override
    public void onShare(String sharePlatform, boolean success) {

    }

    @Override
    public void onRateApp(float rating) {

    }

    /**
     * The three ad events go to WhalerGameHelper with their arguments and extra map passed as
     * given.
     */
    @Override
    public void adShow(String adUnit, String adType, String adName, HashMap<String, Object> extraInfo) {
        WhalerGameHelper.adShow(adUnit,adType,adName,extraInfo);
    }

    @Override
    public void adButtonClick(String adUnit, String adType, String adName, HashMap<String, Object> extraInfo) {
        WhalerGameHelper.adButtonClick(adUnit,adType,adName,extraInfo);
    }

    @Override
    public void adShowEnd(String adUnit, String adType, String adName, String rewardType, HashMap<String, Object> extraInfo) {
        WhalerGameHelper.adShowEnd(adUnit,adType,adName,rewardType,extraInfo);
    }

    /**
     * Not part of IPredefinedEvent, so it is reachable only through a BranelinMarketSDK reference.
     */
    public void levelUp(int beforeLevel, int afterLevel, String reason, int duration, HashMap<String, Object> properties) {
        WhalerGameHelper.levelUp(beforeLevel,afterLevel,reason,duration,properties);
    }

    @Override
    public void onCreditGrant() {

    }

    @Override
    public void onGameWatchRewardVideo() {

    }

    @Override
    public void onGameConsumption(double gameCurrencyAmount) {

    }

    @Override
    public void onOrderPayed(double amount) {

    }

    @Override
    public void onCheckout(String orderID, String productID, String productName, int productCount, boolean isVirtualCurrency, String virtualCurrencyAmount, String currencyType, String payChannel, boolean isSuccess, int status) {
        // The amount sent comes from status, which is divided by 100 and rounded to the nearest
        // whole number: 1999 becomes 19.99 and then 20, and 50 becomes 0.5 and then 1.
        int fixAmount = Math.round(status / 100.0f);
        Log.i(TAG, "BranelinMarketSDK---onCheckout fixAmount:" + fixAmount);
        GameReportHelper.onEventCheckOut(orderID, productID, productName, productCount, isVirtualCurrency, virtualCurrencyAmount, currencyType, isSuccess, (int) fixAmount);
    }

    @Override
    public void onPurchase(String orderID, String productID, String productName, int amount, String currencyType, String payChannel, boolean isVirtualCurrency, int status) {
        // Uses the same status-to-amount rounding as onCheckout; for example, status 250 becomes
        // 2.5 and then 3, and that value is sent as the last argument.
        int fixAmount = Math.round(status / 100.0f);
        Log.e(TAG, "BranelinMarketSDK---onPurchase fixAmount:" + fixAmount);
        GameReportHelper.onEventPurchase(orderID, productID, productName, amount, currencyType, payChannel, isVirtualCurrency, (int) fixAmount);
    }

    @Override
    public void onAddShoppingCart(String productID, String productName, String productCat, int productCount, boolean isVirtualCurrency, int price) {
        GameReportHelper.onEventAddCart(productID, productName, productCat, productCount, isVirtualCurrency);
    }

    @Override
    public void onAddToFavorite(String productID, String productName, String productCat, int productCount, String currencyType, String imgUrl, boolean isVirtualCurrency, int price) {
        GameReportHelper.onEventAddToFavorite(productID, productName, productCat, productCount, isVirtualCurrency);
    }

    @Override
    public void onQuestFinish(String questID, String questType, String questName, int questNo, String rewardType, boolean isFinished) {
        // The argument order differs from this method's own: isFinished comes before rewardType in
        // the GameReportHelper call.
        GameReportHelper.onEventQuest(questID, questType, questName, questNo,isFinished, rewardType);
    }

    @Override
    public void onUpdateLevel(int level) {
        GameReportHelper.onEventUpdateLevel(level);
    }
    @Override
    public void startPlay(String level, HashMap<String, Object> properties) {
        WhalerGameHelper.startPlay(level,properties);
    }

    @Override
    public void endPlay(String level, String result, int score, HashMap<String, Object> properties) {
        // Maps result by exact, case-sensitive match. "uncompleted" gives UNCOMPLETED and
        // "success" gives SUCCESS, while anything else, such as "fail" or "Success", gives FAIL.
        WhalerGameHelper.Result r;
        if (result.equals("uncompleted")){
            r = WhalerGameHelper.Result.UNCOMPLETED;
        }else if (result.equals("success")){
            r = WhalerGameHelper.Result.SUCCESS;
        }else {
            r = WhalerGameHelper.Result.FAIL;
        }
        WhalerGameHelper.endPlay(level,r,score,properties);
    }

    @Override
    public void getCoins(String item, String from, int amount, HashMap<String, Object> properties) {
        WhalerGameHelper.getCoins(item,from,amount,properties);
    }

    @Override
    public void costCoins(String item, String to, int amount, HashMap<String, Object> properties) {
        WhalerGameHelper.costCoins(item,to,amount,properties);
    }

    @Override
    public void gameInitInfo(int initLevel, String initRegion, int item, HashMap<String, Object> properties) {
        WhalerGameHelper.gameInitInfo(initLevel,initRegion,item,properties);
    }

    @Override
    public void logCustomEvent(String eventName, Map<String, Object> extras) {
        Log.i(TAG, "BranelinMarketSDK---logCustomEvent");
        // Copies each extras entry into a JSON object. If a put throws JSONException, the loop
        // stops there and the event is still sent with the entries already added.
        JSONObject jsonObject = new JSONObject();
        try {
            for(Map.Entry<String, Object> item:extras.entrySet()) {
                jsonObject.put(item.getKey(), item.getValue());
            }
        }catch (JSONException e) {
            e.printStackTrace();
        }
        AppLog.onEventV3(eventName, jsonObject);
    }

    /**
     * Delegates to InnerUtil, which keeps the first non-null channel it finds for the life of the
     * process.
     */
    @Override
    public String getChannel(Context context) {
        Log.i(TAG, "BranelinMarketSDK---getChannel");
        return InnerUtil.getChannel(context);
    }
}
