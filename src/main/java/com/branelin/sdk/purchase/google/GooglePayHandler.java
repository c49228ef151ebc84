/*
 * Drives one Google Play Billing session for the hosting screen, in purchase mode or
 * subscription-restore mode. On create it connects the billing client and queries existing
 * purchases. Restore mode sends each subscription purchase to the receipt validator and reports
 * success. Init mode validates each leftover purchase and then consumes or acknowledges it. A
 * normal purchase fetches the item's SKU details, clears any unconsumed copy of the item, fetches
 * payment parameters from the server and launches the billing flow. Results reach the caller's
 * PayResultCallback as numeric codes, and each terminal path calls closePayment on the listener to
 * end the screen.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.base.util.LogUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.command.GooglePayReceiptValidator;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class GooglePayHandler implements PayLifecycleHandler {
    private BranelinPayInfo payInfo;
    private boolean inApp;
    private boolean fromInit;
    /**
     * The hosting screen; calling closePayment on it ends the session.
     */
    private PayLifecycleHandler.PayFinishListener callback;
    /**
     * Set when an unconsumed copy of the item being bought is found before paying; the consume
     * listener then starts the purchase instead of reporting a finished payment.
     */
    private boolean pendingConsume;
    private GoogleBillingClient billingClient;
    private PayChannel.PayResultCallback payCallback;
    private GooglePayChannel.GooglePayCallback restoreCallback;
    /**
     * True only through the restore constructor, which also forces fromInit, so restore mode never
     * reaches the SKU query or purchase steps.
     */
    private boolean returnSubs;
    /**
     * Counts leftovers finished in init mode: a failed validation, a consume success, an
     * acknowledge completion, or a subscription needing no acknowledgement each add one. Once the
     * count reaches unconsumedAll's size, the screen closes. Example: 2 in-app and 1 subscription
     * leftover give a size of 3, so the third finish closes it.
     */
    private int processedCount;
    private List<Purchase> unconsumedInApp = new ArrayList<>(); // 未消耗的内购项
    private List<Purchase> unconsumedSubs = new ArrayList<>(); // 未返回的订阅
    private List<Purchase> unconsumedAll = new ArrayList<>(); // 未消耗的全部项
    /**
     * Read by launchPurchaseFlow and purchaseFinishListener to find the requested item's details
     * and its SKU type.
     */
    private List<SkuDetails> skuDetailsList = new ArrayList<>(); // 存放gp后台的信息
    /**
     * Set in onActivityCreate and used as the context for the payment params request.
     */
    private Activity activity;

    /**
     * Purchase-mode constructor; isInApp chooses whether the item's SKU details are looked up as
     * in-app or as a subscription.
     */
    GooglePayHandler(BranelinPayInfo payInfo, boolean isInApp, PayLifecycleHandler.PayFinishListener callback, boolean fromInit, PayChannel.PayResultCallback payCallback) {
        this.payInfo = payInfo;
        inApp = isInApp;
        this.fromInit = fromInit;
        this.callback = callback;
        this.payCallback = payCallback;
    }

    /**
     * Restore-mode constructor. payInfo and payCallback stay null here, so the null checks on
     * payCallback are what let the shared listeners run in this mode.
     */
    GooglePayHandler(PayLifecycleHandler.PayFinishListener callback, GooglePayChannel.GooglePayCallback restoreCallback) {
        this.callback = callback;
        this.restoreCallback = restoreCallback;
        this.fromInit = true;
        this.returnSubs = true;
    }

    /**
     * Receives the outcome of the billing flow started by launchPurchaseFlow. On failure it
     * reports 105 with an error object when the response code is 1 (a user cancel, as the message
     * says), and otherwise 102 with no error. On success it validates each purchase holding the
     * requested item, then closes the screen if none matched.
     */
    GoogleBillingClient.PurchaseUpdateListenerHolder purchaseFinishListener = new GoogleBillingClient.PurchaseUpdateListenerHolder() {
        @Override
        public void onPurchasesUpdated2(List<Purchase> purchases, BillResult result) {
            LogUtil.d("Purchase finished.");
            BranelinSDKEvents.logSDKInfo("GooglePayPurchaseFinished", new HashMap<String, Object>() {
                {
                    this.put("sdkOrderID", payInfo.getSdkOrderId());
                    this.put("payResult", result.toString());
                }
            }, new BranelinSDKModuleInfo("sdk", "purchase"));
            // Same guard as in every billing callback here: with no client nothing more can run,
            // so the session closes.
            if (billingClient == null) {
                LogUtil.e("uiAction--16" );
                callback.closePayment();
                return;
            }
            if (result.isFailure()) {
                LogUtil.e("Purchase fail---errorCode：" + result.getCode() + " msg：" + result.getMessage());
                payCallback.onPayResult(
                        result.getCode() == 1 ? 105 : 102,
                        result.getCode() == 1 ? BranelinSDKError.newBuilder(2).setMessage(
                                "User cancel google pay").setDomain("SDKErrorDomainSDKClient").setClientCode(result.getCode())
                                .setClientMessage(result.getMessage()).build() : null);
                LogUtil.e("uiAction--17" );
                callback.closePayment();
                return;
            }
            // contain stays false when no returned purchase holds the item, or no stored SKU
            // detail matches it; the session then closes, since no validation was queued.
            boolean contain = false;
            for (Purchase purchase : purchases) {
                // A purchase can list several SKUs, so membership is tested rather than equality.
                if (purchase.getSkus().contains(payInfo.getItemId())) {
                    // 添加验证待队列
                    for (SkuDetails skuDetails : skuDetailsList) {
                        if (skuDetails.getSku().equals(payInfo.getItemId())) {
                            // The stored SKU type, not the inApp flag, decides between consuming
                            // and acknowledging after validation.
                            if (BillingClient.SkuType.INAPP.equals(skuDetails.getType())) {
                                validateReceipt(purchase, true);
                            } else {
                                validateReceipt(purchase, false);
                            }
                            contain = true;
                        }
                    }
                }
            }
            if (!contain) {
                LogUtil.e("uiAction--58" );
                callback.closePayment();
            }
        }
    };

    /**
     * Handles the purchase query that follows a successful connect and branches by mode. A failure
     * reports to the callback that exists and closes. Restore validates subscriptions. Init
     * validates leftovers. A normal purchase moves on to the SKU detail query for the item.
     */
    private GoogleBillingClient.QueryPurchasesListener inAppQueryListener = new GoogleBillingClient.QueryPurchasesListener() {
        @Override
        public void onPurchasesQueried(BillResult result, List<Purchase> inAppResult, List<Purchase> subsResult) {
            LogUtil.d("Query inventory finished inapp");
            if (billingClient == null) {
                LogUtil.e("uiAction--3" );
                callback.closePayment();
                return;
            }
            if (result.isFailure()) {
                LogUtil.e("Query inventory fail inapp---errorCode:" + result.getCode() + " msg:" + result.getMessage());
                if (returnSubs) {
                    // returnSubs guards the restore report (error 10034), and the null check
                    // guards the purchase report (result 108), since restore mode leaves
                    // payCallback null.
                    restoreCallback.onFail(BranelinSDKError.newBuilder(10034).setMessage("googlePayIsNotSupported").setDomain("SDKErrorDomainSDKServer").setClientMessage(result.getMessage()).setClientCode(result.getCode()).setException(new Exception("Google Play is not supported")).build());
                }
                if (payCallback != null) {
                    payCallback.onPayResult(108, BranelinSDKError.newBuilder(10034).setMessage("getGoogleInventoryInfoError").setDomain("SDKErrorDomainSDKServer").setClientMessage(result.getMessage()).setClientCode(result.getCode()).build());
                }
                LogUtil.e("uiAction--4" );
                callback.closePayment();
                return;
            }
            // Both lists also feed unconsumedAll, whose size is the total that init mode waits
            // for.
            if (inAppResult != null) {
                unconsumedInApp = inAppResult;
                unconsumedAll.addAll(inAppResult);
            }

            if (subsResult != null) {
                unconsumedSubs = subsResult;
                unconsumedAll.addAll(subsResult);
            }
            LogUtil.d("Google Purchased unconsumed InApp items：" + unconsumedInApp);
            LogUtil.d("Google Purchased unconsumed subs items：" + unconsumedSubs);
            LogUtil.d("Google Purchased unconsumed all items：" + unconsumedAll);
            if (returnSubs) {
                LogUtil.d("returnSubs 1");
                // Restore validation results are only logged; success is reported right after the
                // validations are started, without waiting for any of them.
                for (Purchase p : unconsumedSubs) {
                    new GooglePayReceiptValidator().validate(new GooglePayReceiptValidator.GooglePayValidateCallback() {
                        @Override
                        public void onFail(BranelinSDKError error) {
                            LogUtil.e("恢复订阅中---验证票据失败：" + error.toString());
                        }

                        @Override
                        public void onSuccess() {
                            LogUtil.d("恢复订阅中---验证票据成功");
                        }
                    }, p.getOriginalJson(), p.getSignature());
                }
                LogUtil.e("uiAction--9-1" );
                callback.closePayment();
                restoreCallback.onSuccess();
                return;
            }
            // With no leftovers, init mode is done; a normal purchase carries on to the SKU query
            // below.
            if (unconsumedAll.size() <= 0) {
                LogUtil.d("queryPurchaseFinishedListener purchaseListAll.size is 0");
                if (fromInit) {
                    LogUtil.e("uiAction--5" );
                    callback.closePayment();
                    return;
                }
                // 不处理
            } else {
                // 未消耗商品验证待消耗
                if (fromInit) {
                    // Init mode starts validation for every leftover; their completions raise
                    // processedCount until the screen closes.
                    for (Purchase purchase : inAppResult) {
                        LogUtil.d("GooglePayModule---init---queuing validate receipt");
                        validateReceipt(purchase, true);
                    }

                    for (Purchase purchase : subsResult) {
                        LogUtil.d("GooglePayModule---init---queuing validate receipt");
                        validateReceipt(purchase, false);
                    }
                }
            }
            LogUtil.d("queryPurchaseFinishedListenerInAp--2");
            // Only a normal purchase gets past here. Restore returned above, and init mode either
            // closed or is waiting on validations. The inApp flag picks which SKU type to query
            // for the single requested item.
            if (!fromInit && inApp) {
                LogUtil.d("queryPurchaseFinishedListenerInAp--3");
                billingClient.querySkuDetails(BillingClient.SkuType.INAPP,
                        new ArrayList<String>() {{ this.add(payInfo.getItemId()); }}, inAppSkuQueryListener);
            }
            if (!fromInit && !inApp) {
                LogUtil.d("queryPurchaseFinishedListenerSubs--1");
                billingClient.querySkuDetails(BillingClient.SkuType.SUBS,
                        new ArrayList<String>() {{ this.add(payInfo.getItemId()); }}, subsSkuQueryListener);
            }
        }
    };

    /**
     * In init mode each acknowledgement counts as one finished leftover; in purchase mode it ends
     * the session. The BillResult does not change either path.
     */
    GoogleBillingClient.AcknowledgeListener acknowledgeListener = new GoogleBillingClient.AcknowledgeListener() {
        @Override
        public void onAcknowledged(Purchase purchase, BillResult result) {
            if (billingClient == null) {
                LogUtil.d("onAcknowledgePurchaseFinish myBilling is null");
                LogUtil.e("uiAction--51" );
                callback.closePayment();
                return;
            }
            // Example: with 3 leftovers and two already finished, this acknowledgement brings
            // processedCount to 3 and closes the screen.
            if (fromInit) {
                processedCount++;
                if (unconsumedAll.size() <= processedCount) {
                    LogUtil.e("uiAction--82" );
                    callback.closePayment();
                }
            }
            else {
                LogUtil.e("uiAction--83" );
                callback.closePayment();
            }
        }
    };

    /**
     * Starts every session: it creates the billing client with purchaseFinishListener as its
     * purchase-update listener, then connects. All other steps are chained from onSetupFinished.
     */
    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
        billingClient = new GoogleBillingClient(activity, purchaseFinishListener);
        billingClient.connect(new GoogleBillingClient.SetupListener() {
            @Override
            public void onSetupFinished(BillResult googleResult) {
                if (billingClient == null) {
                    LogUtil.e("uiAction--2" );
                    callback.closePayment();
                    return;
                }
                // A setup failure uses error 10035; it goes to restoreCallback in restore mode,
                // and to payCallback with result 100 when one exists.
                if (!googleResult.isSuccess()) {
                    LogUtil.e("GoogleNativePayment--Google bill setup fail---errorCode:" + googleResult.getCode() + " msg:" + googleResult.getMessage());
                    if (returnSubs) {
                        restoreCallback.onFail(BranelinSDKError.newBuilder(10035).setMessage("googlePaySetUpFail").setDomain("SDKErrorDomainSDKServer").setClientMessage(googleResult.getMessage()).setClientCode(googleResult.getCode()).build());
                    }
                    if (payCallback != null) {
                        payCallback.onPayResult(100, BranelinSDKError.newBuilder(10035).setMessage("googlePaySetUpFail").setDomain("SDKErrorDomainSDKServer").setClientMessage(googleResult.getMessage()).setClientCode(googleResult.getCode()).build());
                    }
                    LogUtil.e("uiAction--1" );
                    callback.closePayment();
                    return;
                }
                // Purchases are queried first, so leftovers are known before any new purchase
                // starts.
                billingClient.queryPurchases(inAppQueryListener);
            }
        });
    }

    /**
     * A successful consume has three outcomes. With pendingConsume set, the old copy is cleared
     * and the purchase proceeds through onPaymentParamsFetch. A normal purchase reports 106 and
     * closes. Init mode counts one more finished leftover.
     */
    private GoogleBillingClient.ConsumeListener consumeListener = new GoogleBillingClient.ConsumeListener() {
        @Override
        public void onConsumed(Purchase purchase, BillResult result) {
            LogUtil.d("Consume finished");
            if (result.isSuccess()) {
                LogUtil.d("Consume success");
                // Cleared first, so the consume that follows the new purchase reports completion
                // instead of starting yet another purchase.
                if (pendingConsume) {
                    pendingConsume = false;
                    LogUtil.d("Finishing the consumption of old items and starting a new purchase");
                    onPaymentParamsFetch();
                } else {
                    if (!fromInit) {
                        payCallback.onPayResult(106);
                        LogUtil.e("uiAction--20" );
                        callback.closePayment();
                    } else {
                        processedCount++;
                        if (unconsumedAll.size() <= processedCount) {
                            LogUtil.e("uiAction--84" );
                            callback.closePayment();
                        }
                    }
                }
                // The order id is guarded because payInfo can be null here, as the restore
                // constructor leaves it unset.
                BranelinSDKEvents.logSDKInfo("GoogleConsumePurchasedItemSuc", new HashMap<String, Object>() {
                    {
                        this.put("sdkOrderID", payInfo != null ? payInfo.getSdkOrderId() : "");
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            } else {
                BranelinSDKEvents.logSDKError("GoogleConsumePurchasedItemFailed", new HashMap<String, Object>() {
                    {
                        this.put("sdkOrderID", payInfo != null ? payInfo.getSdkOrderId() : "");
                    }
                }, BranelinSDKError.newBuilder(10036)
                        .setMessage("consumePurchasedFail")
                        .setClientCode(result.getCode())
                        .setClientMessage(result.getMessage())
                        .setDomain("SDKErrorDomainSDKServer")
                        .build(), new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("Consume fail---errorCode：" + result.getCode() + " msg：" + result.getMessage());
                // A failed consume adds nothing to processedCount and closes the session, except
                // in init mode once processedCount has already reached unconsumedAll's size, when
                // it returns without closing.
                if (fromInit) {
                    if (unconsumedAll.size() <= processedCount) {
                        return;
                    }
                }
                LogUtil.e("uiAction--21" );
                callback.closePayment();
            }
        }
    };

    /**
     * Consumes an in-app purchase so the item can be bought again; the outcome arrives in
     * consumeListener.
     */
    private void consumePurchase(Purchase purchase) {
        if (billingClient == null) {
            LogUtil.e("uiAction--54" );
            callback.closePayment();
            return;
        }
        billingClient.consumePurchase(purchase, consumeListener);
        BranelinSDKEvents.logSDKInfo("GoogleConsumePurchasedItemRequest", new HashMap<String, Object>() {
            {
                this.put("sdkOrderID", payInfo != null ? payInfo.getSdkOrderId() : "");
            }
        }, new BranelinSDKModuleInfo("sdk", "purchase"));
    }

    /**
     * Sends the purchase JSON and signature to GooglePayReceiptValidator. It is the only path in
     * this class to consumePurchase and acknowledgePurchase, and its callbacks choose the next
     * step.
     */
    private void validateReceipt(Purchase purchase, boolean isInApp) {
        LogUtil.d("Start validation:" + purchase);
        LogUtil.e("index is " + processedCount);
        new GooglePayReceiptValidator().validate(new GooglePayReceiptValidator.GooglePayValidateCallback() {
            @Override
            public void onFail(BranelinSDKError error) {
                BranelinSDKEvents.logSDKError("SDK_validateGooglePayReceiptFail", new HashMap<String, Object>() {
                    {
                        this.put("itemID", purchase.getSkus());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("validation failed：" + error.toString());
                // A failed validation ends a normal purchase with 103. In init mode it only counts
                // the leftover as handled, so the other leftovers still get processed.
                if (!fromInit) {
                    payCallback.onPayResult(103, error);
                    LogUtil.e("uiAction--19" );
                    callback.closePayment();
                }
                else {
                    processedCount++;
                    if (unconsumedAll.size() <= processedCount) {
                        LogUtil.e("uiAction--80" );
                        callback.closePayment();
                    }
                }
            }
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_validateGooglePayReceiptSuccess", new HashMap<String, Object>() {
                    {
                        this.put("itemID", purchase.getSkus());
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
                // 104 is reported whenever payCallback exists, before any consume or acknowledge.
                // That includes each leftover in init mode and an old copy cleared before a
                // purchase.
                if (payCallback != null) {
                    LogUtil.d("onValidateGooglePayReceiptSuccess");
                    payCallback.onPayResult(104);
                }
                if (fromInit) {
                    if (isInApp) {
                        consumePurchase(purchase);
                    }
                    else {
                        // A subscription needs acknowledging only when it is purchased and not yet
                        // acknowledged; otherwise the leftover counts as finished right here.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        }
                        else {
                            processedCount++;
                            if (unconsumedAll.size() <= processedCount) {
                                LogUtil.e("uiAction--80" );
                                callback.closePayment();
                            }
                        }
                    }
                }
                else {
                    if (isInApp) {
                        consumePurchase(purchase);
                    } else {
                        // A subscription already acknowledged, or not yet in the purchased state,
                        // leaves nothing to do, so the purchase session closes.
                        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && !purchase.isAcknowledged()) {
                            acknowledgePurchase(purchase);
                        } else {
                            LogUtil.e("uiAction--81" );
                            callback.closePayment();
                        }
                    }
                }
            }
        }, purchase.getOriginalJson(), purchase.getSignature());
    }

    @Override
    public void onActivityPause(Activity activity) {

    }

    @Override
    public void onActivityResume(Activity activity) {

    }

    /**
     * Disconnects the billing client when the screen goes away; the pause, resume and result hooks
     * are empty.
     */
    @Override
    public void onActivityDestroy(Activity activity) {
        if (billingClient != null) {
            billingClient.disconnect();
        }
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {

    }

    /**
     * Asks the server for payment parameters for this order (order id, extra, price, currency,
     * region). Success launches the billing flow with the returned developer payload; failure
     * reports 101 and closes. It runs when the item has no unconsumed copy, or after that copy is
     * consumed.
     */
    @Override
    public void onPaymentParamsFetch() {
        new CmdPurchaseGetPaymentParams().getPaymentParams(activity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                // 网络可拉取到,开始拉起支付
                LogUtil.d("Pull the payment parameter successfully, initiate payment.");
                launchPurchaseFlow(payInfo, params.getDeveloperPayload());
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, Object>() {
                    {
                        this.put("sdkOrderID", payInfo.getSdkOrderId());
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onFail(BranelinSDKError error) {
                if (payCallback != null) {
                    payCallback.onPayResult(101, error);
                }
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, Object>() {
                    {
                        this.put("sdkOrderID", payInfo.getSdkOrderId());
                    }
                }, error, new BranelinSDKModuleInfo("sdk", "purchase") );
                LogUtil.e("uiAction--22" );
                callback.closePayment();
            }
        }, payInfo.getSdkOrderId(), payInfo.getExtra(), payInfo.getPrice(), payInfo.getCurrency(), payInfo.getRegion());
    }

    /**
     * Acknowledges a subscription purchase; acknowledgeListener decides whether the session ends.
     */
    private void acknowledgePurchase(Purchase purchase) {
        if (billingClient == null) {
            LogUtil.d("acknowledgePurchased myBilling is null");
            LogUtil.e("uiAction--50" );
            callback.closePayment();
            return;
        }
        billingClient.acknowledgePurchase(purchase, acknowledgeListener);
    }

    /**
     * Finds the requested item in skuDetailsList, filled by the SKU query, and opens the Play
     * purchase screen with the developer payload. The result arrives in purchaseFinishListener,
     * and a missing detail closes the session.
     */
    private void launchPurchaseFlow(final BranelinPayInfo payInfo, String developerPayload) {
        boolean contain = false;

        for (final SkuDetails skuDetails : skuDetailsList) {
            if (payInfo.getItemId().equals(skuDetails.getSku())) {
                contain = true;
                billingClient.launchBillingFlow(developerPayload, skuDetails, launchFlowListener);
                BranelinSDKEvents.logSDKInfo("GoogleLaunchPurchaseFlow", new HashMap<String, Object>() {
                    {
                        this.put("itemID", payInfo.getItemId());
                        this.put("sdkOrderID", payInfo.getSdkOrderId());
                    }
                }, new BranelinSDKModuleInfo("sdk", "purchase"));
            }
        }
        if (!contain) {
            LogUtil.e("buyInventory skuDetails is not equals info");
            LogUtil.e("uiAction--55" );
            callback.closePayment();
        }
    }

    /**
     * Only a failed launch is handled here; after a successful launch the session waits for
     * purchaseFinishListener.
     */
    private GoogleBillingClient.LaunchFailureListener launchFlowListener = new GoogleBillingClient.LaunchFailureListener() {
        @Override
        public void onLaunchFailed(BillResult result) {
            if (billingClient == null) {
                LogUtil.e("uiAction--56" );
                callback.closePayment();
                return;
            }
            if (result.isFailure()) {
                LogUtil.e("launchBillingFlowFinish is fail");
                LogUtil.e("uiAction--57" );
                callback.closePayment();
            }
        }
    };


    /**
     * After the in-app SKU query, stores the details and, if the item exists, checks the leftover
     * in-app purchases for a copy of it. A copy is validated and consumed first with
     * pendingConsume set, so the consume listener starts the purchase. Without a copy, payment
     * params are fetched at once. An item missing from the results reports 107 and closes.
     */
    private GoogleBillingClient.SkuDetailsListener inAppSkuQueryListener = new GoogleBillingClient.SkuDetailsListener() {
        @Override
        public void onSkuDetails(BillResult result, List<SkuDetails> skuDetailsList) {
            LogUtil.d("Query inventory finished.");
            if (billingClient == null) {
                LogUtil.e("uiAction--10" );
                callback.closePayment();
                return;
            }
            if (result.isFailure()) {
                LogUtil.e("Query inventory fail---errorCode:" + result.getCode() + " msg:" + result.getMessage());
                if (payCallback != null) {
                    payCallback.onPayResult(107, BranelinSDKError.newBuilder(10034).setMessage("getGoogleInventoryInfoError").setDomain("SDKErrorDomainSDKServer").setClientMessage(result.getMessage()).setClientCode(result.getCode()).build());
                }
                LogUtil.e("uiAction--11" );
                callback.closePayment();
                return;
            }
            LogUtil.d("Query inventory was successful.");
            // The parameter hides the field of the same name, so the outer instance is named to
            // store the details where launchPurchaseFlow and purchaseFinishListener read them.
            GooglePayHandler.this.skuDetailsList.addAll(skuDetailsList);
            boolean contain = false;
            for (final SkuDetails skuDetail : skuDetailsList) {
                LogUtil.d("GoogleNativePayment onQuerySkuDetailsFinished skuDetail getSku is " + skuDetail.getSku());
                if (skuDetail.getSku().equals(payInfo.getItemId())) {
                    LogUtil.d("The item to be purchased is not consumed, and begins validate receipt.");
                    boolean found = false;
                    // Any leftover holding this SKU must be consumed before a new purchase of it
                    // can start.
                    for (Purchase purchase : unconsumedInApp) {
                        LogUtil.d("GoogleNativePayment onQuerySkuDetailsFinished purchase.getQuantity is " + purchase.getQuantity() + "purchase.getSkus is" + purchase.getSkus());
                        if (purchase.getSkus().contains(skuDetail.getSku())) {
                            found = true;
                            LogUtil.d("GoogleNativePayment onQuerySkuDetailsFinished 支付前存在未消耗的内购，进行验票消耗");
                            pendingConsume = true;
                            validateReceipt(purchase, true);
                            BranelinSDKEvents.logSDKInfo("SDK_PurchasedNoBeConsumed", new HashMap<String, Object>() {
                                {
                                    this.put("sdkOrderID", payInfo.getSdkOrderId());
                                }
                            }, new BranelinSDKModuleInfo("sdk", "purchase"));
                        }
                    }
                    if (!found) {
                        LogUtil.d("InApp is not exist consume before pay," + "go to onPaymentParamsFetch");
                        onPaymentParamsFetch();
                    }
                    contain = true;
                }
            }
            if (!contain) {
                LogUtil.e("The itemId(" + payInfo.getItemId() + ") does not exist in Google Console.");
                if (payCallback != null) {
                    payCallback.onPayResult(107, BranelinSDKError.newBuilder(10034).setMessage("getGoogleInventoryInfoError").setDomain("SDKErrorDomainSDKServer").setClientMessage("The itemId does not exist in Google Console.").build());
                }
                LogUtil.e("uiAction--12" );
                callback.closePayment();
            }
        }
    };


    /**
     * Subscription version of the SKU step: no leftover check is made, so a matching item goes
     * straight to onPaymentParamsFetch, and a missing one reports 107 and closes.
     */
    private GoogleBillingClient.SkuDetailsListener subsSkuQueryListener = new GoogleBillingClient.SkuDetailsListener() {
        @Override
        public void onSkuDetails(BillResult result, List<SkuDetails> skuDetailsList) {
            LogUtil.d("Query inventory finished.");
            if (billingClient == null) {
                LogUtil.e("uiAction--13" );
                callback.closePayment();
                return;
            }
            if (result.isFailure()) {
                LogUtil.e("Query inventory fail---errorCode:" + result.getCode() + " msg:" + result.getMessage());
                if (payCallback != null) {
                    payCallback.onPayResult(107, BranelinSDKError.newBuilder(10034).setMessage("getGoogleInventoryInfoError").setDomain("SDKErrorDomainSDKServer").setClientMessage(result.getMessage()).setClientCode(result.getCode()).build());
                }
                LogUtil.e("uiAction--14" );
                callback.closePayment();
                return;
            }
            LogUtil.d("Query inventory was successful.");
            GooglePayHandler.this.skuDetailsList.addAll(skuDetailsList);
            boolean contain = false;
            for (final SkuDetails skuDetail : skuDetailsList) {
                LogUtil.d("GoogleNativePayment onQuerySkuDetailsFinished skuDetail getSku is " + skuDetail.getSku());
                if (skuDetail.getSku().equals(payInfo.getItemId())) {
                    contain = true;
                    onPaymentParamsFetch();
                }
            }
            if (!contain) {
                LogUtil.e("The itemId(" + payInfo.getItemId() + ") does not exist in Google Console.");
                if (payCallback != null) {
                    payCallback.onPayResult(107, BranelinSDKError.newBuilder(10034).setMessage("getGoogleInventoryInfoError").setDomain("SDKErrorDomainSDKServer").setClientMessage("The itemId does not exist in Google Console.").build());
                }
                LogUtil.e("uiAction--15" );
                callback.closePayment();
            }
        }
    };
}
