/*
 * Routes in-app purchases: it loads and indexes the item catalog, answers queries for purchased,
 * unconsumed and subscription items behind a 30-second cache, starts payments through a channel
 * chosen from the server's payment method, and polls the server for purchase changes. init must
 * run first, because it stores the Context and builds the main-looper poll handler. It then either
 * starts polling or waits for the account-change listener, which also starts the distributor's pay
 * module and retries consumptions still marked in preferences. Each poll result is compared with
 * in-memory caches and reported to the listeners given to the two set...Listener methods. Payment
 * status codes reset the poll interval or switch to frequent polling, and all state lives in one
 * lazily created instance.
 */
package com.branelin.sdk.purchase.func;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.base.util.io.PreferencesUtil;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.commond.task.CmdPurchaseGetCatalog;
import com.branelin.sdk.net.command.CmdGetPurchasedItems;
import com.branelin.sdk.command.ConsumeCmd;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.purchase.RestoreSubscriptionListener;
import com.branelin.sdk.purchase.BranelinSDKPaymentCallback;
import com.branelin.sdk.purchase.BranelinSDKPaymentInfo;
import com.branelin.sdk.purchase.BranelinSDKPaymentItemDetails;
import com.branelin.sdk.purchase.BranelinSDKPaymentManager;
import com.branelin.sdk.purchase.BranelinSDKPaymentMethods;
import com.branelin.sdk.purchase.BranelinSDKPurchasedItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItem;
import com.branelin.sdk.purchase.BranelinSDKSubscriptionItemUpdatedCallback;
import com.branelin.sdk.purchase.BranelinSDKUnconsumedItemUpdatedCallback;
import com.branelin.sdk.purchase.ali.AliPayChannel;
import com.branelin.sdk.purchase.chn_h5.ChnH5PayChannel;
import com.branelin.sdk.purchase.google.GooglePayChannel;
import com.branelin.sdk.purchase.oppo.OppoPayChannel;
import com.branelin.sdk.purchase.vivo.VivoPurchaseConfig;
import com.branelin.sdk.purchase.wechat.WeChatPayManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SDKPurchaseDelegate {

    /**
     * Created on the first getInstance call and never cleared in this class, so every method works
     * on the fields of this one object.
     */
    private static SDKPurchaseDelegate instance;

    /**
     * Set by the first init call so later calls return at once; nothing resets it, so the Context
     * and poll handler chosen then stay for the life of the instance.
     */
    private boolean initialized;

    /**
     * Shared window for the catalog, purchased and subscription fetches: a call within 30,000 ms
     * of the previous call of the same kind is answered from memory instead of the server.
     */
    private static final int CACHE_WINDOW_MS = 30 * 1000;
    /**
     * Holds the time of the last call, not of the last server hit. Each fetch writes its own
     * timestamp on every call, cached or not, and all three start at 0, so the first call of each
     * kind always reaches the server.
     */
    private long lastCatalogFetchTime;
    private long lastPurchasedFetchTime;
    private long lastSubscriptionFetchTime;

    private SDKPurchaseDelegate(){};

    /**
     * Lazily creates the instance; the no-argument Handler field is built at the same moment, so
     * the thread of the first call decides which looper that Handler posts to.
     */
    public static SDKPurchaseDelegate getInstance() {
        if(instance == null){
            instance = new SDKPurchaseDelegate();
        }
        return instance;
    }

    /**
     * Context passed to the first init call, used for preferences, SdkInfo, resources and the pay
     * channels; it is null until init runs.
     */
    private Context context;

    /**
     * 是否已经开启过轮询机制
     */
    private boolean pollingStarted;

    /**
     * 是否设置了商品更新监听
     */
    private boolean loginListenerRegistered;

    /**
     * 轮询查询已消耗和订阅商品时间间隔，单位：毫秒
     */
    private int pollIntervalMs = 1 * 1000;

    /**
     * 是否正在频繁轮询
     */
    private boolean frequentPolling;

    /**
     * Character whose purchases the poll queries, and the fallback ID in
     * requestPurchasedItemsFromServer. It is set by updateCharacterId from the listener setters,
     * or from the current account's game account ID by startPolling and the login listener when
     * blank.
     */
    private String characterId;

    /**
     * Main-looper handler that drives the purchase poll. It is created in init, so
     * resetPollInterval, startFrequentPolling and the pending path of the login listener depend on
     * init having run.
     */
    private CheckPurchasedLooper checkLooper;

    /**
     * 未消耗商品更新回调
     */
    private BranelinSDKUnconsumedItemUpdatedCallback unconsumedListener;
    /**
     * Receives subscription changes found by the poll; it is only invoked when a poll adds an
     * entry to subscriptionCache or replaces a changed one.
     */
    private BranelinSDKSubscriptionItemUpdatedCallback subscriptionListener;

    /**
     * True while polling waits for a login: set by startPolling when no account exists and by
     * resumeOnLogin. The login listener clears it and schedules the first poll, and resumeOnLogin
     * uses it to avoid registering twice.
     */
    private boolean pendingLoginPoll;

    /**
     * One-shot listener: it unregisters itself on the first account change, so a later change is
     * only seen after init or resumeOnLogin adds it again.
     */
    private LoginManager2.AccountChangeListener loginListener = new LoginManager2.AccountChangeListener() {
        @Override
        public void onAccountChanged() {
            // Removing first keeps a repeated account change from starting the pay module again
            // and from retrying the same pending consumptions twice.
            LoginManager2.getInstance().removeAccountChangeListener(this);

            // A distributor value of the form prefix__rest is reduced to its prefix. indexOf must
            // be greater than 0, so a value starting with "__" keeps distributor empty and is
            // matched whole.
            String distributorValue = SdkInfo.getValueOrDefault(SdkInfo.SdkKey.KEY_DISTRIBUTOR, context,"");
            String distributor = "";
            if(distributorValue.indexOf("__") > 0){
                distributor = distributorValue.split("__")[0];
            }
            LogUtil.d("SDK login finished---distributor：" + distributorValue);
            // Only the prefixes DUAOS and DUA are remapped; for example "DUA__abc" becomes
            // CHN_ANDROID, which starts both AliPayChannel and WeChatPayManager. Any other value
            // goes to the switch unchanged.
            if(distributor.equals("DUAOS")){
                distributorValue = "GOOGLE_PLAY";
            }
            if(distributor.equals("DUA")){
                distributorValue = "CHN_ANDROID";
            }
            PayChannel mPayChannel = null;
            WeChatPayManager wechatPayManager = null;
            // A value matching no case falls to default and leaves both references null, so no pay
            // module is started for it.
            switch (distributorValue){
                case "GOOGLE_PLAY":
                    mPayChannel = GooglePayChannel.getInstance();
                    break;
                case "CHN_ANDROID":
                    mPayChannel = AliPayChannel.getInstance();
                    wechatPayManager = WeChatPayManager.getInstance();
                    break;
                case "OPPO":
                    mPayChannel = OppoPayChannel.getInstance();
                    break;
                case "VIVO":
                    mPayChannel = VivoPurchaseConfig.getInstance();
                    break;
                default:
                    break;
            }
            if(mPayChannel != null){
                // startPay is used here as module start-up rather than a payment; status 104
                // restores the 1 s poll interval, other statuses are ignored and errors are
                // dropped.
                mPayChannel.startPay(context, new PayChannel.PayResultCallback() {
                    @Override
                    public void onPayStatus(int state) {
                        //支付模块初始化成功
                        if(state == 104){
                            LogUtil.d("支付模块初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetPollInterval();
                        }
                    }

                    @Override
                    public void onPayError(int errorState, BranelinSDKError error) {

                    }
                });
            }

            // Only CHN_ANDROID creates this second manager; it reports through the same status
            // handling as the first channel, so either module reaching 104 resets the poll.
            if(wechatPayManager != null){
                wechatPayManager.startPay(context, new PayChannel.PayResultCallback() {
                    @Override
                    public void onPayStatus(int state) {
                        //支付模块初始化成功
                        if(state == 104){
                            LogUtil.d("支付模块2初始化，SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                            resetPollInterval();
                        }
                    }

                    @Override
                    public void onPayError(int errorState, BranelinSDKError error) {

                    }
                });
            }

            //如果商品信息列表未获取过，则获取
            if(paymentItems.size() == 0){
                // Null IDs and a null callback fill paymentItems and itemIndexById without
                // reporting anything; startPayment rejects every item until this index has been
                // filled.
                fetchPaymentItemDetails(null,null);
            }

            // Retries consumptions left unfinished. consumePurchasedItem writes the order ID into
            // preferences before consuming and removes it on success, so an unconsumed item whose
            // key is still present is consumed again. The list comes through fetchPurchasedItems,
            // so the 30 s cache and the login check apply.
            getUnconsumedItems(characterId, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                @Override
                public void success(List<BranelinSDKPurchasedItem> purchasedItemList) {
                    for(BranelinSDKPurchasedItem item : purchasedItemList){
                        if(PreferencesUtil.containsKey(context,item.getSdkOrderID())){
                            LogUtil.i("sdk主动消耗未消耗成功的订单");
                            consumePurchasedItem(item.getSdkOrderID());
                        }
                    }
                }

                @Override
                public void failure(BranelinSDKError error) {
                }
            });

            // Completes the wait set by startPolling or resumeOnLogin: a blank characterId is
            // filled from the current account, the flag is cleared, and the first poll is queued
            // after the current interval.
            if (pendingLoginPoll) {
                if(StringUtil.isBlank(characterId)){
                    CommonAccount account = LoginManager2.getInstance().getCurrentAccount();
                    characterId = account.getGameAccountId();
                }
                pendingLoginPoll = false;
                checkLooper.sendEmptyMessageDelayed(0, pollIntervalMs);
            }
        }
    };

    /**
     * 是否已登录
     *
     * @return
     */
    private boolean isLoggedIn(){
        // Any non-null current account counts as logged in; every public entry point below that
        // needs a login uses this test.
        CommonAccount account = LoginManager2.getInstance().getCurrentAccount();
        if(account == null){
            return false;
        }
        return true;
    }

    /**
     * 调整轮询间隔，频繁轮询时为3秒，否则每次增加15秒
     */
    private void adjustPollInterval(){
        // Called at most once per poll cycle through onQuerySucceeded. Frequent mode pins the
        // interval to 3,000 ms; otherwise it grows by 15,000 ms up to 180,000 ms, e.g. 1,000,
        // 16,000, 31,000 and so on, until the twelfth growth gives 181,000, which is clamped to
        // 180,000.
        if(frequentPolling){
            LogUtil.d("轮询时间3秒");
            pollIntervalMs = 3000;
        }else{
            LogUtil.d("轮询时间增加15秒");
            pollIntervalMs += 15000;
            //最大3分钟
            if(pollIntervalMs > 3 * 60 * 1000){
                pollIntervalMs = 3 * 60 * 1000;
            }
        }
    }

    /**
     * 重置轮询间隔时间，使立即生效
     */
    public void resetPollInterval(){
        // 1 s is also the value startPolling begins with. The queued poll is only replaced when a
        // listener setter has run; otherwise the new value waits until the next scheduleNextCheck.
        pollIntervalMs = 1 * 1000;
        if(loginListenerRegistered){
            // Removing every queued message first leaves exactly one poll pending, so the restart
            // does not run a second loop beside the old one.
            checkLooper.removeCallbacksAndMessages(null);
            checkLooper.sendEmptyMessageDelayed(0,pollIntervalMs);
        }
    }

    /**
     * Built with the no-argument constructor, so it posts to the looper of the thread that created
     * the instance. It only carries the 60 s timer that ends frequent polling, and releaseHandlers
     * empties it.
     */
    private Handler handler = new Handler();

    /**
     * 开启连续的频繁轮询
     * 1分钟内每次间隔3秒
     */
    public void startFrequentPolling(){
        // While the flag is set, each successful poll sets the interval to 3,000 ms. The posted
        // runnable clears it after 60,000 ms, and growth then continues in 15,000 ms steps from
        // 3,000 ms.
        frequentPolling = true;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LogUtil.d("1分钟频繁轮询时间到，恢复正常15秒增值轮询");
                frequentPolling = false;
            }
        }, 60000);
        // A zero delay makes the replaced poll run as soon as the main looper reaches it. Without
        // a registered listener, the already queued poll keeps its delay, and the next success
        // sets 3,000 ms before scheduling.
        pollIntervalMs = 0;
        if(loginListenerRegistered){
            checkLooper.removeCallbacksAndMessages(null);
            checkLooper.sendEmptyMessageDelayed(0,pollIntervalMs);
        }
    }

    /**
     * Used when a poll fails with domain code 5006: it stops the poll loop and the frequent-mode
     * timer, then waits for the next account change, whose listener schedules polling again. The
     * early return turns a second failure in the same cycle into a no-op.
     */
    public void resumeOnLogin() {
        if (pendingLoginPoll) return;
        releaseHandlers();
        // The timer that would clear frequent mode was just removed with the handler's messages,
        // so the flag is cleared here instead.
        frequentPolling = false;
        pendingLoginPoll = true;
        // releaseHandlers removed this listener just before, so adding it back leaves a single
        // registration.
        LoginManager2.getInstance().addAccountChangeListener(loginListener);
    }

    /**
     * 拉取当前用户已购订阅列表
     * SDK更新间隔大于30秒才触发从服务器拉取
     * @param characterID 角色id
     * @param callback 结果回调
     */
    public void fetchSubscriptionItems(final String characterID, final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> callback){
        // The not-logged-in error is reported synchronously on the caller's thread with code
        // 10049, and the callback is called without a null check on this path.
        if(!isLoggedIn()) {
            callback.failure(BranelinSDKError.newBuilder(10049)
                    .setReason("SDKIsNotLoggedIn")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        CommonAccount account = LoginManager2.getInstance().getCurrentAccount();
        long nowTime = System.currentTimeMillis();
        long intervalTime = nowTime - lastSubscriptionFetchTime;
        // The timestamp moves on every call, so steady calls keep hitting the cache: calls at 0 s,
        // 20 s, 45 s and 80 s go to the server, the cache, the cache (25 s gap) and the server (35
        // s gap).
        lastSubscriptionFetchTime = nowTime;
        if(intervalTime > CACHE_WINDOW_MS){
            // A blank ID falls back to the account's game account ID. Only the subscription
            // callback is passed, so only subscriptionItems is refreshed by this request.
            String cID = StringUtil.isBlank(characterID) ? account.getGameAccountId() : characterID;
            requestPurchasedItemsFromServer(cID,null,callback);
        }else{
            LogUtil.d("Pull subscription items from the cache");
            if(callback != null){
                // The cached answer is the same list object that later server results clear and
                // refill; it stays empty until a subscription fetch or a poll has filled it.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(subscriptionItems);
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemsReturnCache",new HashMap<String,String>(){
                {put("characterID",characterID);}
            },new BranelinSDKModuleInfo("sdk","purchase"));
        }
    }

    /**
     * 拉取当前用户的可消耗商品信息，接口有频次限制
     * @param characterId 当前角色ID
     * @param callback 结果回调
     */
    public void getUnconsumedItems(final String characterId, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback){
        // Same login rule as the other fetches: code 10049, reported synchronously without a null
        // check on the callback.
        if (!isLoggedIn()) {
            callback.failure(BranelinSDKError.newBuilder(10049)
                    .setReason("SDKIsNotLoggedIn")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        // Goes through fetchPurchasedItems, so a repeat call within 30 s filters the cached list
        // instead of asking the server.
        fetchPurchasedItems(characterId, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
            @Override
            public void success(List<BranelinSDKPurchasedItem> purchasedItems) {
                if(callback != null){
                    List<BranelinSDKPurchasedItem> unconsumedList = new ArrayList<>();
                    for(BranelinSDKPurchasedItem item : purchasedItems){
                        // Only items with consumeState 0 are kept, the same test the poll and
                        // refreshUnconsumedCache apply.
                        if(item.getConsumeState() == 0){
                            unconsumedList.add(item);
                        }
                    }
                    callback.success(unconsumedList);
                }
            }

            @Override
            public void failure(BranelinSDKError error) {
                if(callback != null){
                    callback.failure(error);
                }
            }
        });
    }

    /**
     * 初始化
     */
    public void init(Context tempContext){
        // Only the first call has effect; a Context passed to a later call is ignored.
        if(initialized){
            return;
        }
        initialized = true;
        context = tempContext;
        // The handler must exist before the login listener and startPolling run, since both may
        // queue messages on it.
        checkLooper = new CheckPurchasedLooper(this);
        //监听SDK登录
        LoginManager2.getInstance().addAccountChangeListener(loginListener);
        //如果已登录，则获取商品列表
        if(isLoggedIn()){
            // With an existing account the listener is run directly, and it then unregisters
            // itself. pendingLoginPoll is still false at this point, so the first poll comes from
            // startPolling below.
            requestCatalog(null,null);
            loginListener.onAccountChanged();
        }
        // startPolling either queues an immediate poll or sets pendingLoginPoll for the listener
        // registered above.
        startPolling();
        PaymentManager.getInstance().init(tempContext);

        BranelinSDKEvents.logSDKInfo("SDK_paymentInit",new BranelinSDKModuleInfo("sdk","purchase"));
    }

    /**
     * Static handler with a weak reference, so queued messages do not keep the delegate itself
     * reachable. Each message starts one combined server query, and each of its two result
     * callbacks may schedule the next message.
     */
    private static class CheckPurchasedLooper extends Handler {
        /**
         * Guards against scheduling twice per cycle: the consumable and the subscription callbacks
         * both call scheduleNextCheck, and only the first queues a message.
         */
        boolean checkScheduled;

        /**
         * 此次循环是否已调整过时间间隔
         */
        boolean adjustPending;

        private WeakReference<SDKPurchaseDelegate> managerRef;

        CheckPurchasedLooper(SDKPurchaseDelegate delegate) {
            // Bound to the main looper, so handleMessage, the flags and the result callbacks
            // posted to the main thread all run on one thread.
            super(Looper.getMainLooper());
            managerRef = new WeakReference<>(delegate);
        }

        /**
         * The delay already includes this cycle's adjustment, because each success callback calls
         * onQuerySucceeded before scheduling.
         */
        void scheduleNextCheck() {
            if (!checkScheduled) {
                checkScheduled = true;
                managerRef.get().checkLooper.sendEmptyMessageDelayed(0, managerRef.get().pollIntervalMs);
            }
        }

        /**
         * 无论数据是否改变，只要请求成功，在下次循环加长时间间隔
         */
        void onQuerySucceeded(){
            // Two success callbacks arrive per cycle, so without this flag the interval would grow
            // twice per poll.
            if(!adjustPending){
                adjustPending = true;
                managerRef.get().adjustPollInterval();
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Both flags are cleared before the request so the callbacks of this cycle can each
            // adjust and schedule once.
            adjustPending = false;
            checkScheduled = false;
            super.handleMessage(msg);
            final SDKPurchaseDelegate manager = managerRef.get();
            if (manager != null) {
                // No character ID is passed, so the query falls back to the characterId field.
                manager.requestPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> purchasedItems) {
                        LogUtil.d("轮询中，已购消耗型商品拉取成功：" + purchasedItems);
                        onQuerySucceeded();
                        //本次请求是否有商品改变过
                        boolean flag = false;
                        //未消耗已购商品列表
                        final List<BranelinSDKPurchasedItem> unConsumePurchaseItem = new ArrayList<>();
                        // Items whose consumeState is not 0 are ignored. A new unconsumed order ID
                        // is added to purchasedCache and sets flag, while an order already in the
                        // cache stays without setting it.
                        for (BranelinSDKPurchasedItem item : purchasedItems){
                            //当商品未消耗状态进行缓存
                            if(item.getConsumeState() == 0){
                                //缓存未存储的已购商品，说明有新购买商品
                                if(!manager.purchasedCache.containsKey(item.getSdkOrderID())){
                                    manager.purchasedCache.put(item.getSdkOrderID(),item);
                                    flag = true;
                                }
                                //判断该订单是否消耗成功过，未消耗过则执行回调
                                if(StringUtil.isBlank(PreferencesUtil.getString(manager.context,item.getSdkOrderID()))){
                                    // An order with a preferences entry has been handed to
                                    // consumePurchasedItem, so it is left out of the report.
                                    unConsumePurchaseItem.add(item);
                                }
                            }
                        }
                        LogUtil.d("已购未消耗商品缓存：" + manager.purchasedCache + "---flag:" + flag
                                + "---unConsumePurchaseItem size:" + unConsumePurchaseItem.size());
                        // A report needs a new order and at least one unmarked unconsumed item,
                        // and it lists every such item, not only new ones. Example: cache {A},
                        // poll returns A and a new B, both unmarked, so the listener gets [A, B].
                        if(manager.unconsumedListener != null && flag && unConsumePurchaseItem.size() > 0){
                            manager.unconsumedListener.unconsumedItemUpdated(unConsumePurchaseItem);
                            BranelinSDKEvents.logSDKInfo("SDK_unconsumedItemUpdatedWillCallback",new HashMap<String,List<String>>(){
                                {
                                    List<String> orderIDs = new ArrayList<>();
                                    for(BranelinSDKPurchasedItem item : unConsumePurchaseItem){
                                        orderIDs.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID",orderIDs);
                                }
                            },new BranelinSDKModuleInfo("sdk","purchase"));
                        }
                        // Scheduling follows whether or not a report was sent, so a missing
                        // listener does not stop the loop.
                        scheduleNextCheck();
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("轮询中，已购消耗型商品拉取失败" + error.toString());
                        if(error.getDomainCode() == 5006){
                            // 5006 hands over to resumeOnLogin, which clears the queue and waits
                            // for an account change instead of scheduling another poll.
                            manager.resumeOnLogin();
                        }else{
                            scheduleNextCheck();
                        }
                    }
                }, new BranelinSDKCallback<List<BranelinSDKSubscriptionItem>>() {
                    @Override
                    public void success(List<BranelinSDKSubscriptionItem> subscriptionItems) {
                        LogUtil.d("轮询中，已购订阅型商品拉取成功：" + subscriptionItems);
                        onQuerySucceeded();
                        boolean flag = false;
                        List<BranelinSDKSubscriptionItem> updateItems = new ArrayList<>();
                        // New order IDs, and entries whose valid time, invalid time or state
                        // differ from the cached copy, are cached and reported. Changes in any
                        // other field are not.
                        for (BranelinSDKSubscriptionItem item : subscriptionItems){
                            //缓存中没有该记录
                            if(!manager.subscriptionCache.containsKey(item.getSdkOrderID())){
                                updateItems.add(item);
                                manager.subscriptionCache.put(item.getSdkOrderID(),item);
                                flag = true;
                            }else{
                                //判断部分主要字段是否改变，是则回调更新
                                BranelinSDKSubscriptionItem temp = manager.subscriptionCache.get(item.getSdkOrderID());
                                if(temp != null){
                                    if(temp.getValidTime() != item.getValidTime()
                                            || temp.getInvalidTime() != item.getInvalidTime()
                                            || temp.getState() != item.getState()){
                                        updateItems.add(item);
                                        manager.subscriptionCache.put(item.getSdkOrderID(),item);
                                        flag = true;
                                    }
                                }
                            }
                        }
                        LogUtil.d("已购订阅商品缓存：" + manager.subscriptionCache + "  flag:" + flag + " update items:" + updateItems);
                        // 监听器不为null且有更新时才回调
                        if(manager.subscriptionListener != null && flag){
                            manager.subscriptionListener.subscriptionItemUpdated(updateItems);
                            BranelinSDKEvents.logSDKInfo("SDK_subscriptionItemUpdatedWillCallback",new HashMap<String,List<String>>(){
                                {
                                    List<String> orderIDs = new ArrayList<>();
                                    for(BranelinSDKSubscriptionItem item : updateItems){
                                        orderIDs.add(item.getSdkOrderID());
                                    }
                                    put("sdkOrderID",orderIDs);
                                }
                            },new BranelinSDKModuleInfo("sdk","purchase"));
                        }
                        scheduleNextCheck();
                    }

                    @Override
                    public void failure(BranelinSDKError error) {
                        LogUtil.e("轮询中，已购订阅型商品拉取失败" + error.toString());
                        if(error.getDomainCode() == 5006){
                            // Same handling as the consumable failure; both failure callbacks fire
                            // for one failed request, and the guards make the second call add
                            // nothing.
                            manager.resumeOnLogin();
                        }else{
                            scheduleNextCheck();
                        }
                    }
                });
            }
        }
    }

    public String getItemDisplayName(String itemId){
        // Looks the ID up through the catalog index. An unknown ID, or any ID before the catalog
        // has loaded, yields the text "null" rather than a null reference.
        Integer index = itemIndexById.get(itemId);
        if(index == null){
            return "null";
        }
        BranelinSDKPaymentItemDetails itemDetails = paymentItems
                .get(index);
        if(itemDetails != null){
            return itemDetails.getDisplayName();
        }
        return "null";
    }
    /**
     * 设置已购买成功，未消费的商品的变更监听器
     * @param characterID 角色ID，查询已购买商品列表参数
     * @param listener
     */
    public void setUnconsumedItemUpdatedListener(final String characterID, BranelinSDKUnconsumedItemUpdatedCallback listener) {
        // Both listener setters write the same characterId, so the later call wins;
        // updateCharacterId only logs a mismatch.
        updateCharacterId(characterID);
        // Marks that a listener depends on the poll, which lets resetPollInterval and
        // startFrequentPolling replace the queued poll immediately.
        loginListenerRegistered = true;
        // Because purchasedCache is cleared next, every unconsumed, unmarked order counts as new
        // on the next poll, so a newly set listener receives the current backlog.
        this.unconsumedListener = listener;
        //清空已缓存的消耗型商品信息，用于回调更新记录
        purchasedCache.clear();
        BranelinSDKEvents.logSDKInfo("SDK_setUnconsumedItemUpdatedListener",new HashMap<String,String>(){
            {put("characterID",characterID);}
        },new BranelinSDKModuleInfo("sdk","purchase"));
    }

    public void consumePurchasedItem(final String orderId){
        // Without a login the call returns silently and writes no preferences mark.
        if(!isLoggedIn()){
            return;
        }
        //在未消耗sharedpreference内标记，消耗成功时会移除
        PreferencesUtil.putString(context,orderId,orderId);
        // The mark written above stays through a failure or restart. The login listener consumes
        // marked orders it still finds unconsumed, and the poll leaves marked orders out of its
        // reports.
        ConsumeCmd cmd = new ConsumeCmd();
        cmd.startConsume(orderId, new ConsumeCmd.ConsumeCallback() {
            @Override
            public void onConsumed() {
                BranelinSDKEvents.logSDKInfo("SDK_consumePurchasedSuc", new HashMap<String, String>() {{
                    put("sdkOrderId", orderId);
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("SDK consumed success");
                //成功后在sp中移除订单号
                PreferencesUtil.removeKey(context,orderId);
                //获取最新缓存
                requestPurchasedItemsFromServer(null, new BranelinSDKCallback<List<BranelinSDKPurchasedItem>>() {
                    @Override
                    public void success(List<BranelinSDKPurchasedItem> purchasedItems) {
                        LogUtil.d("Update unconsumed item cache success");
                        // Rebuilds purchasedCache from the fresh list so the consumed order drops
                        // out. The request also replaces purchasedItems but does not move
                        // lastPurchasedFetchTime, and its error is ignored.
                        refreshUnconsumedCache(purchasedItems);
                    }

                    @Override
                    public void failure(BranelinSDKError error) {}
                }, null);
            }

            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_consumePurchasedFail", new HashMap<String, String>() {{
                    put("sdkOrderId", orderId);
                }}, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                // On failure the preferences mark stays, so the order is retried the next time the
                // login listener runs.
                LogUtil.e("SDK consumed fail：" + error.toString());
            }
        });
        BranelinSDKEvents.logSDKInfo("SDK_willConsumePurchasedItem", new HashMap<String, String>() {{
            put("sdkOrderId", orderId);
        }}, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Clearing subscriptionCache makes the next poll report every subscription it returns as new,
     * so the listener starts with the full current list.
     */
    public void setSubscriptionItemUpdatedListener(final String characterID, BranelinSDKSubscriptionItemUpdatedCallback listener) {
        updateCharacterId(characterID);
        loginListenerRegistered = true;
        this.subscriptionListener = listener;
        //清空已缓存的订阅商品信息，用于回调更新记录
        subscriptionCache.clear();
        BranelinSDKEvents.logSDKInfo("SDK_setSubscriptionItemUpdatedListener",new HashMap<String,String>(){
            {put("characterID",characterID);}
        },new BranelinSDKModuleInfo("sdk","purchase"));
    }

    /**
     * 手动恢复订阅
     */
    public void restoreSubscriptions(final RestoreSubscriptionListener restoreListener) {
        if (!isLoggedIn() && restoreListener != null) {
            // A missing login is reported through the listener with code 10049.
            restoreListener.restoreFailed(BranelinSDKError.newBuilder(10049)
                    .setReason("SDKIsNotLoggedIn")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        //只包含google pay的订阅恢复
        GooglePayChannel.getInstance().startGooglePay(context, new GooglePayChannel.GooglePayCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                if(restoreListener != null){
                    restoreListener.restoreFailed(error);
                }
            }

            @Override
            public void onSuccess() {
                if(restoreListener != null){
                    restoreListener.restoreSuccess();
                }
                LogUtil.d("订阅恢复成功---重置轮询时间");
                // A successful restore resets the poll to 1 s so restored subscriptions reach the
                // subscription listener soon.
                resetPollInterval();
            }
        });
    }

    // 建算item列表的map索引
    Map<String,Integer> itemIndexById = new HashMap<>();
    // 从服务器获取的商品详情
    List<BranelinSDKPaymentItemDetails> paymentItems
            = new ArrayList<>();

    /**
     * 拉取商品price list
     * SDK更新间隔大于30秒才触发从服务器拉取
     * @param itemIDs 需要拉取商品的itemid
     * @param callback callback返回拉取的商品price list
     */
    public void fetchPaymentItemDetails(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback){
        //判断间隔时间
        long nowTime = System.currentTimeMillis();
        long intervalTime = nowTime - lastCatalogFetchTime;
        // As in the other fetches, the time is stored on every call, so frequent callers keep
        // receiving the cached catalog.
        lastCatalogFetchTime = nowTime;
        // The cache needs both a recent call and a non-empty catalog, so an empty catalog always
        // goes to the server. A gap of exactly 30,000 ms also goes to the server here, while the
        // purchase fetches send it to the cache.
        if(intervalTime < CACHE_WINDOW_MS && paymentItems.size() > 0){
            if(callback != null){
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.success(selectItemDetails(itemIDs));
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_paymentItemDetailsFetchFrequently",new BranelinSDKModuleInfo("sdk","purchase"));
        }else{
            requestCatalog(itemIDs, callback);
        }
        // Logged for every call, whichever path was taken.
        BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentItemDetailsCalled",new BranelinSDKModuleInfo("sdk","purchase"));
    }

    /**
     * 根据itemid数组，返回商品详情列表
     * @param itemIDs 商品id数组
     * @return 商品信息列表
     */
    private List<BranelinSDKPaymentItemDetails> selectItemDetails(String[] itemIDs){
        // Null IDs return the paymentItems list itself, which requestCatalog later clears and
        // refills. Given IDs are resolved in their order, with unknown ones skipped and repeats
        // kept; for example ["a","x","a"] with x absent yields [a, a].
        if(itemIDs != null){
            List<BranelinSDKPaymentItemDetails> items = new ArrayList<>();
            for(String itemID : itemIDs){
                Integer index = itemIndexById.get(itemID);
                //目录中不存在的商品跳过
                if(index == null){
                    continue;
                }
                BranelinSDKPaymentItemDetails itemDetails = paymentItems.get(index);
                if(itemDetails != null){
                    items.add(itemDetails);
                }
            }
            return items;
        }else{
            return paymentItems;
        }
    }

    /**
     * 拉取目录时间间隔过短，本地缓存中
     */
    private List<BranelinSDKPurchasedItem> purchasedItems = new ArrayList<>();
    /**
     * Filled only by requestPurchasedItemsFromServer when a subscription callback is passed, that
     * is by fetchSubscriptionItems or by the poll.
     */
    private List<BranelinSDKSubscriptionItem> subscriptionItems = new ArrayList<>();
    /**
     * 本地内存缓存，用于对比轮询结果，判断商品是否有更新
     */
    private Map<String,BranelinSDKPurchasedItem> purchasedCache = new HashMap<>();
    /**
     * Keyed by SDK order ID and holding the last reported version of each subscription; it is only
     * cleared by setSubscriptionItemUpdatedListener.
     */
    private Map<String,BranelinSDKSubscriptionItem> subscriptionCache = new HashMap<>();

    /**
     * 拉取当前用户已购列表
     * SDK更新间隔大于30秒才触发从服务器拉取
     * @param characterID 角色id
     * @param callback 结果回调
     */
    public void fetchPurchasedItems(final String characterID, final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> callback){
        if(!isLoggedIn()) {
            // Same login rule as the other fetches: code 10049, reported synchronously without a
            // null check on the callback.
            callback.failure(BranelinSDKError.newBuilder(10049)
                    .setReason("SDKIsNotLoggedIn")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        CommonAccount account = LoginManager2.getInstance().getCurrentAccount();
        //判断间隔时间
        long nowTime = System.currentTimeMillis();
        long intervalTime = nowTime - lastPurchasedFetchTime;
        lastPurchasedFetchTime = nowTime;
        // Same timing as fetchSubscriptionItems: calls at 0 s, 20 s and 45 s give server, cache
        // and cache, because the stored time moves on each call.
        if(intervalTime > CACHE_WINDOW_MS){
            String cID = StringUtil.isBlank(characterID) ? account.getGameAccountId() : characterID;
            // Only the purchased callback is passed, so this refreshes purchasedItems and leaves
            // subscriptionItems unchanged.
            requestPurchasedItemsFromServer(cID,callback,null);
        }else{
            LogUtil.d("Pull purchased items from the cache");
            if(callback != null){
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Returns the shared list that the last server answer filled; it is empty
                        // until a purchased fetch, a poll or a consumption refresh has run.
                        callback.success(purchasedItems);
                    }
                });
            }
            BranelinSDKEvents.logSDKInfo("SDK_purchasedItemsReturnCache",new HashMap<String,String>(){
                {put("characterID",characterID);}
            },new BranelinSDKModuleInfo("sdk","purchase"));
        }
    }

    /**
     * Always asks the server; the 30 s limit is applied by fetchPaymentItemDetails, not here. The
     * callback receives the requested subset, chosen by selectItemDetails, on the main thread.
     */
    private void requestCatalog(final String[] itemIDs, final BranelinSDKCallback<List<BranelinSDKPaymentItemDetails>> callback){
        LogUtil.d("Pull the price list from the server");
        CmdPurchaseGetCatalog cmd = new CmdPurchaseGetCatalog();
        cmd.getCatalog(new CmdPurchaseGetCatalog.CmdGetCatalogListener() {
            @Override
            public void onSucceed(List<BranelinSDKPaymentItemDetails> catalog) {
                LogUtil.d("Get the price list success：" + catalog);
                BranelinSDKEvents.logSDKInfo("SDK_getCatalogSuc",new BranelinSDKModuleInfo("sdk","purchase"));
                // List and index are rebuilt together under the lock on
                // BranelinSDKPaymentManager.class, so each value in itemIndexById is the matching
                // position in paymentItems.
                synchronized (BranelinSDKPaymentManager.class) {
                    //清空原来存储的商品详情
                    paymentItems.clear();
                    itemIndexById.clear();
                    int index = 0;
                    //建立索引，更新缓存
                    for (BranelinSDKPaymentItemDetails itemDetails : catalog) {
                        paymentItems.add(itemDetails);
                        itemIndexById.put(itemDetails.getItemID(), index);
                        index++;
                    }
                    if(callback != null){
                        ThreadUtil.runOnMainThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.success(selectItemDetails(itemIDs));
                            }
                        });
                    }
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                // On failure the cached catalog and index are left as they were, so earlier item
                // IDs stay usable by startPayment.
                BranelinSDKEvents.logSDKError("SDK_getCatalogFail",new HashMap<String,String[]>(){{
                    put("itemIDs",itemIDs);
                }},error,new BranelinSDKModuleInfo("sdk","purchase"));
                if(callback != null){
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.failure(error);
                        }
                    });
                }
            }
        });
    }

    public void releaseHandlers() {
        // Stops the poll loop and the frequent-mode timer by emptying both handlers' queues.
        // checkLooper is null until init runs, hence the check.
        LoginManager2.getInstance().removeAccountChangeListener(loginListener);
        if(checkLooper != null){
            checkLooper.removeCallbacksAndMessages(null);
        }
        if(handler != null){
            handler.removeCallbacksAndMessages(null);
        }
    }

    /**
     * 从服务器拉取已购消耗型和订阅型商品列表
     */
    private void requestPurchasedItemsFromServer(final String characterID,
                                                 final BranelinSDKCallback<List<BranelinSDKPurchasedItem>> purchasedCallback,
                                                 final BranelinSDKCallback<List<BranelinSDKSubscriptionItem>> subscriptionCallback){
        LogUtil.d("Pull purchased items from the server");
        CmdGetPurchasedItems cmd = new CmdGetPurchasedItems();
        // A non-blank argument wins; otherwise the characterId field is used, which is how the
        // poll and consumePurchasedItem pick their character.
        String targetID = StringUtil.isBlank(characterID) ? characterId : characterID;
        // The two success callbacks arrive separately, and each updates its own cached list only
        // when its caller passed that callback, so a fetch of one kind leaves the other cache
        // unchanged.
        cmd.requestItems(targetID, new CmdGetPurchasedItems.PurchasedItemsCallback() {
            @Override
            public void onConsumableSuccess(final List<BranelinSDKPurchasedItem> list) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onConsumableSuc",new BranelinSDKModuleInfo("sdk","purchase"));
                if(purchasedCallback != null){
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            // Clearing and refilling in place keeps earlier cached answers, which
                            // handed out this same list object, in step with the server.
                            purchasedItems.clear();
                            purchasedItems.addAll(list);
                            purchasedCallback.success(list);
                        }
                    });
                }
            }

            @Override
            public void onSubscriptionSuccess(final List<BranelinSDKSubscriptionItem> list) {
                BranelinSDKEvents.logSDKInfo("SDK_getPurchasedItems_onSubscriptionSuc",new BranelinSDKModuleInfo("sdk","purchase"));
                if(subscriptionCallback != null){
                    ThreadUtil.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            subscriptionItems.clear();
                            subscriptionItems.addAll(list);
                            subscriptionCallback.success(list);
                        }
                    });
                }
            }

            @Override
            public void onFail(final BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_getPurchasedItemsFail", new HashMap<String, String>() {
                    {
                        // The logged ID uses the same fallback as the request.
                        put("characterID",StringUtil.isBlank(characterID) ?  characterId : characterID);
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                // One failure fails both callbacks, so the poll sees it twice; checkScheduled and
                // the guard in resumeOnLogin keep that from doubling work.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        if(purchasedCallback != null){
                            purchasedCallback.failure(error);
                        }
                        if(subscriptionCallback != null){
                            subscriptionCallback.failure(error);
                        }
                    }
                });
            }
        });
    }
    private void startPolling() {
        // pollingStarted is never cleared and init is the only caller, so this runs once; later
        // restarts go through resumeOnLogin and the login listener.
        if (pollingStarted) {
            return;
        }
        if(checkLooper != null){
            // Any queued poll is removed so the loop starts with a single message.
            checkLooper.removeCallbacksAndMessages(null);
        }
        pollIntervalMs = 1 * 1000;
        if (isLoggedIn()) {
            LogUtil.d("The SDK is logged in, query polling is turned on, and it is queried immediately.");
            if(StringUtil.isBlank(characterId)){
                characterId = LoginManager2.getInstance().getCurrentAccount().getGameAccountId();
            }
            // The first poll runs without delay; later ones wait pollIntervalMs.
            checkLooper.sendEmptyMessage(0);
        } else {
            LogUtil.d("The SDK is not logged in, waiting for login to open query polling");
            pendingLoginPoll = true;
        }
        pollingStarted = true;
    }
    public void startPayment(BranelinSDKPaymentInfo paymentInfo,
                             BranelinSDKPaymentCallback callback){
        // Checks run in this order: purchase disabled (10051), no login (10049), blank item ID
        // (exception), item not in the loaded catalog (10051).
        if (SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_DISABLE_PURCHASE, false, context)) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10051)
                        .setReason("SDKNotAllowedPayment")
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        if(!isLoggedIn()) {
            if (callback != null) {
                callback.paymentFailed(paymentInfo, BranelinSDKError.newBuilder(10049)
                        .setReason("SDKIsNotLoggedIn")
                        .setDomain("SDKErrorDomainSDKClient")
                        .build());
            }
            return;
        }
        //itemID参数校验
        if(StringUtil.isBlank(paymentInfo.getItemID())){
            // The blank item ID is the one check that throws to the caller instead of reporting
            // through the callback.
            throw new IllegalArgumentException("BranelinSDKPaymentInfo.itemID must be set");
        }
        //如果角色ID未传入，则使用登录用户账号id上报
        if(StringUtil.isBlank(paymentInfo.getCharacterID())){
            CommonAccount account = LoginManager2.getInstance().getCurrentAccount();
            // The caller's object is filled in place, so the channel setup and the event log below
            // see the filled character ID.
            paymentInfo.setCharacterID(account.getGameAccountId());
        }
        //如果region为空，则取当前设备所在地区
        if(StringUtil.isBlank(paymentInfo.getRegion())){
            String region = "";
            // From VERSION_CODES.N the first entry of the locale list is read, before that the
            // single locale field. getCountry returns an empty string for a locale without a
            // country.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
                region = context.getResources().getConfiguration().getLocales().get(0).getCountry();
            }else{
                region = context.getResources().getConfiguration().locale.getCountry();
            }
            paymentInfo.setRegion(region);
        }
        // The catalog must have loaded first, through the login listener or
        // fetchPaymentItemDetails; before that every item ID is rejected.
        if(itemIndexById.containsKey(paymentInfo.getItemID()) == false){
            callback.paymentFailed(paymentInfo,BranelinSDKError.newBuilder(10051)
                    .setReason("item id illegal!")
                    .setDomain("SDKErrorDomainSDKClient")
                    .build());
            return;
        }
        int index = itemIndexById.get(paymentInfo.getItemID());
        final BranelinSDKPaymentItemDetails itemDetails = paymentItems
                .get(index);
        if(itemDetails != null){
            // A false onListResult fails the payment with the given error. onMethodsReady carries
            // the order ID and the selected method used to start the channel.
            PaymentManager.getInstance().prepare(context, itemDetails, paymentInfo, new PaymentManager.PaymentFlowCallback() {
                @Override
                public void onListResult(boolean paylist, BranelinSDKError error) {
                    if(paylist){
                        LogUtil.d("Get payment list success");
                    }else{
                        if(callback != null){
                            callback.paymentFailed(paymentInfo,error);
                        }
                    }
                }

                @Override
                public void onMethodsReady(final String cpOrderId, BranelinSDKPaymentMethods paymentMethods) {
                    LogUtil.d("Payment types：" + paymentMethods.getType());

                    // The method type picks the channel, and both web payment types share
                    // ChnH5PayChannel. mChannelName is the label launchPaymentChannel compares to
                    // choose per-channel behaviour and to build event names.
                    String payType = paymentMethods.getType();
                    PayChannel mPayChannel = null;
                    String mChannelName = null;
                    //根据支付类型返回实例化的具体支付渠道
                    switch (payType){
                        case "GOOGLE_PLAY_STORE":
                            LogUtil.d("Check google pay");
                            mPayChannel = GooglePayChannel.getInstance();
                            mChannelName = "GooglePay";
                            break;
                        case "WEB_ALI_PAY":
                        case "WEB_WECHAT_PAY":
                            LogUtil.d("Check chn h5 pay");
                            mPayChannel = ChnH5PayChannel.getInstance();
                            mChannelName = "ChnH5Pay";
                            break;
                        case "ALI_PAY":
                            LogUtil.d("Check ali pay");
                            mPayChannel = AliPayChannel.getInstance();
                            mChannelName = "AliPay";
                            break;
                        case "WECHAT_PAY":
                            LogUtil.d("Check wechat pay");
                            mPayChannel = WeChatPayManager.getInstance();
                            mChannelName = "WeChatPay";
                            break;
                        case "OPPO_PAY":
                            LogUtil.d("Check oppo pay");
                            mPayChannel = OppoPayChannel.getInstance();
                            mChannelName = "OppoPay";
                            break;
                        case "VIVO_PAY":
                            LogUtil.d("Check vivo pay");
                            mPayChannel = VivoPurchaseConfig.getInstance();
                            mChannelName = "VivoPay";
                            break;
                        default:
                            break;
                    }
                    // A store item ID from the method replaces the catalog item ID when present.
                    // Item type "1" counts as consumable, and any other type is logged as "subs".
                    String storeItemId = paymentMethods.getStoreItemId();
                    String payItemId = StringUtil.isBlank(storeItemId) ? paymentInfo.getItemID() : storeItemId;
                    boolean isConsumable = itemDetails.getType().equals("1");
                    BranelinPayInfo payInfo = new BranelinPayInfo(payItemId,cpOrderId,paymentMethods.getPayload(),String.valueOf(paymentMethods.getPrice()),
                            paymentMethods.getCurrency(),paymentInfo.getRegion());
                    launchPaymentChannel(mPayChannel,mChannelName,payInfo,isConsumable,paymentInfo,callback,cpOrderId,itemDetails);
                    // Logs a custom event with the catalog's price and currency, keyed by the
                    // order ID, after the channel has been started.
                    Map<String, Object> facebookEvent = new HashMap<>();
                    facebookEvent.put("content_type", itemDetails.getType().equals("1") ? "consume" : "subs");
                    facebookEvent.put("content_id", itemDetails.getItemID());
                    facebookEvent.put("content", itemDetails.getDisplayName());
                    facebookEvent.put("currency", itemDetails.getCurrency());
                    facebookEvent.put("quantity", 1);
                    facebookEvent.put("price", itemDetails.getPrice());
                    facebookEvent.put("order_id", cpOrderId);
                    BranelinSDKEvents.logCustomEvent("addToPayment",facebookEvent);
                }
                @Override
                public void onError(BranelinSDKError error) {
                    if(callback != null){
                        callback.paymentFailed(paymentInfo,error);
                    }
                }
            });
        }else{
            LogUtil.e("itemId is not exist");
        }
        // Logged for every call that passed the item checks, before the asynchronous payment
        // result is known.
        BranelinSDKEvents.logSDKInfo("SDK_startPaymentCalled",new HashMap<String,String>(){{
            put("itemID",paymentInfo.getItemID());
            put("cpOrderId",paymentInfo.getCpOrderID());
            put("price",paymentInfo.getPrice());
            put("currency",paymentInfo.getCurrency());
            put("characterName",paymentInfo.getCharacterName());
            put("characterID",paymentInfo.getCharacterID());
            put("serverName",paymentInfo.getServerName());
            put("serverID",paymentInfo.getServerID());
        }},new BranelinSDKModuleInfo("sdk","purchase"));
    }

    private void updateCharacterId(String characterID) {
        // The first value causes no log. A later different value, including null, is logged as a
        // mismatch and still replaces the old one.
        if(characterId != null && !characterId.equals(characterID)){
            LogUtil.e("characterID in SubscriptionItemUpdatedListener and UnconsumedItemUpdatedListener are not the same");
        }
        characterId = characterID;
    }

    /**
     * 更新未消耗商品缓存
     * @param purchasedItems
     */
    private void refreshUnconsumedCache(List<BranelinSDKPurchasedItem> purchasedItems){
        // Null leaves the cache as it is. Otherwise the cache is rebuilt with only consumeState 0
        // orders, so the orders put back here count as already seen on the next poll and trigger
        // no report.
        if(purchasedItems == null){
            return;
        }
        purchasedCache.clear();
        for(BranelinSDKPurchasedItem item : purchasedItems){
            if(item.getConsumeState() == 0){
                purchasedCache.put(item.getSdkOrderID(),item);
            }
        }
    }

    private void launchPaymentChannel(PayChannel payChannel, String channelName, BranelinPayInfo payInfo, boolean isConsumable,
                                      final BranelinSDKPaymentInfo paymentInfo, final BranelinSDKPaymentCallback callback,
                                      final String orderId, final BranelinSDKPaymentItemDetails itemDetails){
        // Turns channel status and error codes into caller callbacks, each posted to the main
        // thread, and into poll changes; codes not handled below have no effect.
        payChannel.payWithInfo(context, payInfo, isConsumable, new PayChannel.PayResultCallback() {
            @Override
            public void onPayStatus(int state) {
                switch (state){
                    case 104:
                        // For 104 only the AliPay and WeChatPay labels tell the caller the payment
                        // is processing. Every channel logs the purchase event and resets the poll
                        // to 1 s, so the new order is picked up soon.
                        if((channelName.equals("AliPay") || channelName.equals("WeChatPay"))){
                            if(callback != null){
                                ThreadUtil.runOnMainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.paymentProcessing(paymentInfo);
                                    }
                                });
                            }
                        }
                        final Map<String, Object> facebookEvent = new HashMap<>();
                        facebookEvent.put("content_type", isConsumable ? "consume" : "subs");
                        facebookEvent.put("content_id", itemDetails.getItemID());
                        facebookEvent.put("content", itemDetails.getDisplayName());
                        facebookEvent.put("currency", itemDetails.getCurrency());
                        facebookEvent.put("quantity", 1);
                        facebookEvent.put("price", itemDetails.getPrice());
                        facebookEvent.put("order_id", orderId);
                        BranelinSDKEvents.logCustomEvent("purchase",facebookEvent);
                        LogUtil.d("CP调用支付接口，并且SDK成功调用服务器验证票据接口后将重置间隔时间为1s，且重新加长");
                        resetPollInterval();
                        return;
                    case 106:
                        if(callback != null){
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        }
                        // Among the channels, only OppoPay also resets the poll on 106.
                        if(channelName.equals("OppoPay")){
                            resetPollInterval();
                        }
                        return;
                    case 107:
                        if(callback != null){
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        }
                        LogUtil.d("H5支付调起页面成功，启动频繁轮询机制");
                        // Status 107 switches to 3 s polling for one minute, as set up in
                        // startFrequentPolling.
                        startFrequentPolling();
                        return;
                    default: break;
                }
            }

            @Override
            public void onPayError(final int errorType, final BranelinSDKError error) {
                // Codes 100, 101, 105, 107, 108 and 109 (a failed H5 check) report failure, and
                // 102 and 103 report processing. Any other code reaches no caller callback.
                switch (errorType){
                    case 100:
                        if(callback != null){
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo,error);
                                }
                            });
                        }
                        // Besides failing the payment, code 100 logs an error event named after
                        // the channel label, with the order ID.
                        BranelinSDKEvents.logSDKError(channelName+"ApiInitFail",new HashMap<String,String>(){
                            {put("sdkOrderID",orderId);}
                        },error,new BranelinSDKModuleInfo("sdk","purchase"));
                        return;
                    case 101:
                    case 105:
                    case 109:
                        if(callback != null){
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo,error);
                                }
                            });
                        }
                        return;
                    case 102:
                        if(callback != null){
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        }
                        // The event name is built from the channel label, so the same code yields
                        // a distinct event for each channel.
                        BranelinSDKEvents.logSDKInfo(channelName+"LaunchFailOrOvertime", new HashMap<String,String>(){
                            {put("sdkOrderID",orderId);}
                        },new BranelinSDKModuleInfo("sdk","purchase"));
                        return;
                    case 103:
                        if(callback != null){
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentProcessing(paymentInfo);
                                }
                            });
                        }
                        return;
                    case 107:
                        if(callback != null){
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo,error);
                                }
                            });
                        }
                        // This is error type 107, separate from status 107 above: it fails the
                        // payment and logs a fixed event name whichever channel was used.
                        BranelinSDKEvents.logSDKError("GoogleQueryProductFail",new HashMap<String,String>(){
                            {
                                put("sdkOrderID",orderId);
                            }
                        },error,new BranelinSDKModuleInfo("sdk","purchase"));
                        return;
                    case 108:
                        if(callback != null){
                            ThreadUtil.runOnMainThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.paymentFailed(paymentInfo, error);
                                }
                            });
                        }
                        return;
                    default: break;
                }
            }
        });
    }
}
