/*
 * Declares every marketing and analytics event the app can report, grouped into app, user,
 * content, ad, order, game and other events. Callers use a single implementation,
 * BranelinMarketSDK, through getInstance. Setup happens only in the init overloads, which end in
 * AppLog.init, so init is expected to run before any other event. The other methods report through
 * that library's helpers and hold no state of their own. getChannel is shared by the middle init
 * overload and outside callers, so both see the same cached channel.
 */
package com.branelin.market;

import android.app.Activity;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * Marketing and analytics events. BranelinMarketSDK forwards them to AppLog, GameReportHelper or
 * WhalerGameHelper, and some of its implementations do nothing.
 */
public interface IPredefinedEvent {
    //-----------------------------
    //----------app相关事件接口------
    //-----------------------------
    /***
     * app初始化，若needPermission传入为true则会先弹窗请求授权，授权流程结束后再初始化
     * @param context
     * @param braneLinAppKey
     * @param oceanAppId
     * @param version
     * @param productId
     * @param appName
     * @param channelName
     * @param subChannelName
     * @param isGame
     * @param needPermission
     */
    void init(Context context, String braneLinAppKey, String oceanAppId, String version, String productId, String appName, String channelName, String subChannelName, boolean isGame, boolean needPermission);

    /**
     * BranelinMarketSDK resolves the channel through getChannel and falls back to "toutiao" when
     * it is null, blank or the literal "null". The result is passed as both channel and
     * sub-channel.
     */
    void init(Context context, String braneLinAppKey, String oceanAppId, String version, String productId, String appName, boolean isGame, boolean needPermission);

    /**
     * BranelinMarketSDK passes this call on to the overload above with needPermission set to
     * false, so no permission prompt is shown.
     */
    void init(Context context, String braneLinAppKey, String oceanAppId, String version, String productId, String appName, boolean isGame);

    /***
     * app激活
     */
    void onAppActive();

    /***
     * 启动app
     */
    void onResume(Activity activity);

    /***
     * app掉入后台
     */
    void onPause(Activity activity);

    //-----------------------------
    //----------用户相关事件接口-----
    //-----------------------------

    /***
     * 注册
     */
    void onRegister(String method, boolean success);

    /***
     * 登录
     */
    void onLogin(String method, boolean success);

    /***
     * 账号关联
     */
    void onBindAccount(String appName, boolean success);

    /***
     * 次日留存
     */
    void onNextDayStay();

    /***
     * 7日留存
     */
    void onWeekStay();

    /***
     * 表单提交
     */
    void onFormSubmit();

    //-----------------------------
    //----------内容相关事件接口-----
    //-----------------------------

    void onViewContent(java.lang.String contentId,
                       java.lang.String contentName,
                       java.lang.String contentType,
                       int duration);

    /**
     * BranelinMarketSDK does nothing here.
     */
    void onShare(java.lang.String channel, boolean success);

    /**
     * BranelinMarketSDK does nothing here.
     */
    void onRateApp(float rating);

    //-----------------------------
    //----------广告相关事件接口-----
    //-----------------------------

    /***
     * 广告展示
     */
    void adShow(String adUnit, String adType, String adName, HashMap<String, Object> extraInfo);

    /***
     * 广告按钮点击
     */
    void adButtonClick(String adUnit, String adType, String adName, HashMap<String, Object> extraInfo);

    /***
     * 广告展示结束
     */
    void adShowEnd(String adUnit, String adType, String adName, String rewardType, HashMap<String, Object> extraInfo);

    /**
     * No-op in BranelinMarketSDK, as are the next two methods.
     */
    void onCreditGrant();

    void onGameWatchRewardVideo();

    void onGameConsumption(double gameCurrencyAmount);

    //-----------------------------
    //---------订单相关事件接口-----
    //-----------------------------

    /***
     * 下单
     */
    void onCheckout(java.lang.String orderID,
                    java.lang.String productID,
                    java.lang.String productName,
                    int productCount,
                    boolean isVirtualCurrency,
                    java.lang.String virtualCurrencyAmount,
                    java.lang.String currencyType,
                    java.lang.String payChannel,
                    boolean isSuccess,
                    int status);

    /**
     * Forwarded unchanged to GameReportHelper.onEventAccessPaymentChannel with the channel name
     * and success flag.
     */
    void onAddPaymentChannel(java.lang.String payChannel, boolean success);

    /***
     * 支付
     */
    void onPurchase(java.lang.String orderID,
                    java.lang.String productID,
                    java.lang.String productName,
                    int amount,
                    java.lang.String currencyType,
                    java.lang.String payChannel,
                    boolean isVirtualCurrency,
                    int status);

    /***
     * 添加购物车
     */
    void onAddShoppingCart(java.lang.String productID,
                           java.lang.String productName,
                           java.lang.String productCat,
                           int productCount,
                           boolean isVirtualCurrency,
                           int price);

    /**
     * 添加收藏夹
     */
    void onAddToFavorite(java.lang.String productID,
                         java.lang.String productName,
                         java.lang.String productCat,
                         int productCount,
                         java.lang.String currencyType,
                         java.lang.String imgUrl,
                         boolean isVirtualCurrency,
                         int price);

    /**
     * BranelinMarketSDK does nothing here.
     */
    void onOrderPayed(double amount);

    //-----------------------------
    //---------游戏相关事件接口-----
    //-----------------------------

    /**
     * 完成任务
     */
    void onQuestFinish(java.lang.String questID,
                       java.lang.String questType,
                       java.lang.String questName,
                       int questNo,
                       java.lang.String rewardType,
                       boolean isFinished);

    /***
     * 更新等级
     */
    void onUpdateLevel(int level);

    /**
     * Forwarded to GameReportHelper.onEventCreateGameRole with the role name alone.
     */
    void onCreateRole(java.lang.String roleName);

    /**
     * Marks the start of a level; BranelinMarketSDK sends the level and properties to
     * WhalerGameHelper.startPlay.
     */
    void startPlay(String level, HashMap<String, Object> properties);

    /**
     * Only the exact strings "uncompleted" and "success" are told apart in BranelinMarketSDK, and
     * every other result string is reported as a failure. Score and properties are passed as
     * given.
     */
    void endPlay(String level, String result, int score, HashMap<String, Object> properties);

    /**
     * Reports coins gained, with the item, source and amount forwarded unchanged to
     * WhalerGameHelper.getCoins.
     */
    void getCoins(String item, String from, int amount,  HashMap<String, Object> properties);

    /**
     * Reports coins spent; the implementation names the second parameter "to" and forwards all
     * four values to WhalerGameHelper.costCoins.
     */
    void costCoins(String item, String from, int amount, HashMap<String, Object> properties);

    /**
     * The implementation names these parameters initLevel, initRegion and item, and passes all
     * four values in this order to WhalerGameHelper.gameInitInfo.
     */
    void gameInitInfo(int maxLevel, String songLabel, int maxScore, HashMap<String, Object> properties);

    //-----------------------------
    //---------其他事件接口---------
    //-----------------------------

    //上报自定义事件
    void logCustomEvent(String eventName, Map<String, Object> extras);

    //获取渠道名称
    String getChannel(Context context);
}
