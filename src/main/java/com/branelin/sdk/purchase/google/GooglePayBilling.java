/*
 * Wraps a Play Billing BillingClient so callers get each result as a GooglePayBillResult through
 * small listener interfaces. startSetup must run first: it builds the client, attaches the shared
 * purchase-update listener and starts the connection. Every other call first checks that the
 * client exists and is ready. When it is not, the call skips the library and reports
 * BILLINGCLIENT_DISSCONNECT_CODE with its message straight to the caller's listener. The outcome
 * of a purchase started by launchBillingFlow arrives later through purchasesUpdatedListener, which
 * forwards it to the listener given to the constructor. Queried purchases are acknowledged or
 * consumed by their purchase tokens.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.valderia.core.utils.LogUtil;

import java.util.List;

public class GooglePayBilling {
    /**
     * Used to build the client and, cast to Activity, to launch the purchase screen, so it must be
     * an Activity by the time launchBillingFlow is called.
     */
    private final Context mContext;
    /**
     * Null until startSetup runs, and replaced by a newly built client on each startSetup call;
     * every other method reads it and requires isReady().
     */
    private BillingClient billingClient;
    /**
     * Receives every purchase update and is called without a null check, so it must be non-null.
     */
    private final PurchasesUpdatedCallBackListener purchasesUpdatedCallBackListener;

    /**
     * Equals the library's OK response code; GooglePayBillResult.isSuccess compares against it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    /**
     * Local code reported whenever the client is null or not ready, and when the library says the
     * service disconnected.
     */
    public static final int BILLINGCLIENT_DISSCONNECT_CODE = -11;
    /**
     * Product type strings passed to the library, INAPP for one-time products and SUBS for
     * subscriptions; queryPurchasesAll queries both.
     */
    public static final String BILLING_INAPP = BillingClient.SkuType.INAPP;
    public static final String BILLING_SUBS = BillingClient.SkuType.SUBS;
    public static final String BILLINGCLIENT_DISSCONNECT_MSG = "Billing service disconnected";
    private final String TAG = "billing";

    /**
     * 初始化对象
     *
     * @param context  上下文对象
     * @param listener 支付回调接口
     */
    public GooglePayBilling(Context context,
                            PurchasesUpdatedCallBackListener listener) {
        mContext = context;
        this.purchasesUpdatedCallBackListener = listener;
    }

    /**
     * google支付回调.可以回调支付中/还有回调支付结果(支付成功/支付失败/取消支付)
     */
    private final PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, final List<Purchase> purchases) {
            // Called by the library when a purchase flow ends or purchases change; the purchase
            // list may be null and is forwarded unchanged.
            LogUtil.d(TAG, "onPurchasesUpdated is begin");
            // If the client is gone or not ready when the update arrives, the library's code is
            // replaced by the disconnect code, but the purchase list is still forwarded.
            if (billingClient != null && billingClient.isReady()) {
                int responseCode = billingResult.getResponseCode();
                String debugMessage = billingResult.getDebugMessage();
                GooglePayBillResult result = new GooglePayBillResult(responseCode, debugMessage);
                LogUtil.d(TAG, "onPurchasesUpdated result is " + result);
                purchasesUpdatedCallBackListener.PurchasesUpdatedCallBackOnFinish(purchases, result);
            } else {
                LogUtil.d(TAG, "queryPurchasesINAPP is billingClient null");
                purchasesUpdatedCallBackListener.PurchasesUpdatedCallBackOnFinish(purchases, new GooglePayBillResult(BILLINGCLIENT_DISSCONNECT_CODE, BILLINGCLIENT_DISSCONNECT_MSG));
            }
        }
    };

    /**
     * 启动google支付
     *
     * @param listener 启动google支付后，回调启动结果，供开发者调用查询接口
     */
    public void startSetup(final OnSetupFinishedListener listener) {
        // Builds a fresh client on every call and wires in the shared update listener;
        // enablePendingPurchases lets purchases that are still awaiting payment be reported.
        billingClient = BillingClient.newBuilder(mContext)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();
        // A just-built client has not connected yet, so this branch normally runs; the else branch
        // reports OK with an empty message without connecting.
        if (!billingClient.isReady()) {
            LogUtil.d(TAG, "Starting in-app billing setup.");
            BillingClientStateListener billingClientStateListener = new BillingClientStateListener() {
                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {
                    // The setup result is passed through as is, so a failed connection arrives
                    // with the library's own non-OK code, not the disconnect code.
                    int responseCode = billingResult.getResponseCode();
                    String debugMessage = billingResult.getDebugMessage();
                    GooglePayBillResult result = new GooglePayBillResult(responseCode, debugMessage);
                    LogUtil.d(TAG, "Billing service connected state:" + result);
                    if (listener != null) {
                        listener.onSetupFinished(result);
                    }
                }

                @Override
                public void onBillingServiceDisconnected() {
                    // The library can call this after a successful setup when the connection
                    // drops, so onSetupFinished may be called a second time, now with the
                    // disconnect code; nothing here reconnects.
                    LogUtil.d(TAG, "Billing service disconnected.");
                    if (listener != null) {
                        listener.onSetupFinished(new GooglePayBillResult(BILLINGCLIENT_DISSCONNECT_CODE, BILLINGCLIENT_DISSCONNECT_MSG));
                    }
                }
            };

            // Asynchronous, so callers must wait for onSetupFinished before using any other
            // method.
            billingClient.startConnection(billingClientStateListener);
        } else {
            LogUtil.d(TAG, "billingClient is alReady");
            if (listener != null) {
                listener.onSetupFinished(new GooglePayBillResult(BILLING_RESPONSE_RESULT_OK, ""));
            }
        }
    }

    /**
     * 查询消耗或未确认的订单
     *
     * @param queryPurchaseFinishedListener 查询事件回调
     */
    public void queryPurchasesAll(final QueryPurchaseFinishedListener queryPurchaseFinishedListener) {
        if (billingClient != null && billingClient.isReady()) {
            billingClient.queryPurchasesAsync(BILLING_INAPP, new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(BillingResult billingResult, final List<Purchase> purchasesListInApp) {
                    // Runs only after the INAPP query has answered, so the two queries never
                    // overlap and both lists reach the listener in one call.
                    billingClient.queryPurchasesAsync(BILLING_SUBS, new PurchasesResponseListener() {
                        @Override
                        public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> list) {
                            // The result object is built from the SUBS query's BillingResult; the
                            // INAPP list from the outer callback is passed as the second argument
                            // and the subscription list as the third.
                            GooglePayBillResult result = new GooglePayBillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                            queryPurchaseFinishedListener.onQueryPurchaseFinished(result, purchasesListInApp, list);
                        }
                    });
                }
            });
        } else {
            LogUtil.d(TAG, "queryPurchasesINAPP is billingClient null");
            // Both lists are null in this branch, so listeners must null-check them before
            // iterating.
            queryPurchaseFinishedListener.onQueryPurchaseFinished(new GooglePayBillResult(BILLINGCLIENT_DISSCONNECT_CODE, BILLINGCLIENT_DISSCONNECT_MSG), null, null);
        }
    }

    /**
     * 应要求 已支付未确认订单进行确认一下
     */
    public void acknowledgePurchase(final Purchase purchase, final AcknowledgePurchaseListen acknowledgePurchaseListen) {
        // The purchase must be non-null because its token is read before any call; a null listener
        // is simply skipped.
        if (billingClient != null && billingClient.isReady()) {
            LogUtil.d(TAG, "acknowledgePurchase billingClient connect successful");
            final AcknowledgePurchaseParams acknowledgePurchaseParams =
                    AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken())
                            .build();
            AcknowledgePurchaseResponseListener acknowledgePurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
                @Override
                public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                    GooglePayBillResult result = new GooglePayBillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    LogUtil.d(TAG, "onAcknowledgePurchaseResponse " + result);
                    if (acknowledgePurchaseListen != null) {
                        // The same purchase is handed back with the result so the caller can match
                        // the outcome to its order.
                        acknowledgePurchaseListen.onAcknowledgePurchaseFinish(purchase, result);
                    }
                }
            };
            billingClient.acknowledgePurchase(acknowledgePurchaseParams, acknowledgePurchaseResponseListener);
        } else {
            LogUtil.d(TAG, "acknowledgePurchase billingClient isReady is false");
            if (acknowledgePurchaseListen != null) {
                acknowledgePurchaseListen.onAcknowledgePurchaseFinish(purchase, new GooglePayBillResult(BILLINGCLIENT_DISSCONNECT_CODE, BILLINGCLIENT_DISSCONNECT_MSG));
            }
        }
    }

    /**
     * 对未消耗订单进行消耗
     *
     * @param onConsumeFinishedListener 消耗结果的回调
     * @param purchase                  被消耗的订单
     */
    public void consumePurchases(final Purchase purchase, final OnConsumeFinishedListener onConsumeFinishedListener) {
        if (billingClient != null && billingClient.isReady()) {
            // Consuming is keyed only by the purchase token and, unlike acknowledging, makes a
            // one-time product purchasable again.
            ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String outToken) {
                    // The returned outToken is not used; the original purchase object identifies
                    // the order to the listener.
                    GooglePayBillResult result = new GooglePayBillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    LogUtil.d(TAG, "MyBilling handlePurchase onConsumeResponse result is " + result);
                    if (onConsumeFinishedListener != null) {
                        onConsumeFinishedListener.onConsumeFinished(purchase, result);
                    }
                }
            };
            billingClient.consumeAsync(consumeParams, consumeResponseListener);
        } else {
            LogUtil.d(TAG, "MyBilling handlePurchase billingClient is null");
            if (onConsumeFinishedListener != null) {
                onConsumeFinishedListener.onConsumeFinished(purchase, new GooglePayBillResult(BILLINGCLIENT_DISSCONNECT_CODE, BILLINGCLIENT_DISSCONNECT_MSG));

            }
        }
    }

    /**
     * 启动google购买流程
     *
     * @param skuDetails                       要购买的商品详情
     * @param setObfuscatedAccountId           传给google的混淆账户ID
     * @param launchBillingFlowListenerFinsiht 未连接时的结果回调
     */
    public void launchBillingFlow(String setObfuscatedAccountId, SkuDetails skuDetails, LaunchBillingFlowListener launchBillingFlowListenerFinsiht) {
        LogUtil.e(TAG, " skuDetails:" + skuDetails + " setObfuscatedAccountId: " + setObfuscatedAccountId);
        // On a ready client the listener is not called: the launch result is only logged, and the
        // purchase outcome arrives through purchasesUpdatedListener.
        if (billingClient != null && billingClient.isReady()) {
            BillingFlowParams flowParams = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).setObfuscatedAccountId(setObfuscatedAccountId).build();
            // Requires mContext to be an Activity, or the cast throws ClassCastException.
            BillingResult billResult = billingClient.launchBillingFlow((Activity) mContext, flowParams);
            GooglePayBillResult result = new GooglePayBillResult(billResult.getResponseCode(), billResult.getDebugMessage());
            LogUtil.d(TAG, "launchBillingFlow billResult is " + result);

        } else {
            LogUtil.d(TAG, "launchBillingFlow billingClient is null");
            // The listener is called without a null check, so callers must always pass one.
            launchBillingFlowListenerFinsiht.launchBillingFlowFinish(new GooglePayBillResult(BILLINGCLIENT_DISSCONNECT_CODE, BILLINGCLIENT_DISSCONNECT_MSG));
        }
    }

    /**
     * 查询商品详情
     *
     * @param productType                     商品类型(inapp/subs)
     * @param skuList                         商品id列表
     * @param querySkuDetailsFinishedListener 查询结果的回调
     */
    public void querySkuDetails(String productType, List<String> skuList, final QuerySkuDetailsFinishedListener querySkuDetailsFinishedListener) {
        if (billingClient != null && billingClient.isReady()) {
            // productType should be BILLING_INAPP or BILLING_SUBS; a single query covers only one
            // type.
            SkuDetailsParams skuDetailsParams = SkuDetailsParams.newBuilder().setType(productType).setSkusList(skuList).build();
            SkuDetailsResponseListener skuDetailsResponseListener = new SkuDetailsResponseListener() {
                @Override
                public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {
                    // The details list is passed through as received and may be null or empty when
                    // the query fails.
                    GooglePayBillResult result = new GooglePayBillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                    LogUtil.d(TAG, "MyBilling onSkuDetailsResponse " + result);
                    if (querySkuDetailsFinishedListener != null) {
                        querySkuDetailsFinishedListener.onQuerySkuDetailsFinished(result, skuDetailsList);
                    }
                }
            };
            // Asynchronous; the result arrives on the listener above.
            billingClient.querySkuDetailsAsync(skuDetailsParams, skuDetailsResponseListener);
        } else {
            LogUtil.d(TAG, "MyBilling querySkuDetails billingClient is null");
            // The listener is called without a null check, and the details list is null in this
            // branch.
            querySkuDetailsFinishedListener.onQuerySkuDetailsFinished(new GooglePayBillResult(BILLINGCLIENT_DISSCONNECT_CODE, BILLINGCLIENT_DISSCONNECT_MSG), null);
        }
    }

    /**
     * 确认订单的结果
     */
    public interface AcknowledgePurchaseListen {
        void onAcknowledgePurchaseFinish(Purchase purchase, GooglePayBillResult result);
    }

    /**
     * 启动google支付的结果
     */
    public interface OnSetupFinishedListener {
        /**
         * May be called more than once for one startSetup: first with the setup result, later with
         * the disconnect code if the connection drops.
         */
        void onSetupFinished(GooglePayBillResult result);
    }

    public interface QueryPurchaseFinishedListener {
        /**
         * purchases holds one-time purchases and purchases1 holds subscriptions, in that order as
         * filled by queryPurchasesAll; both are null when the client is not ready.
         */
        void onQueryPurchaseFinished(GooglePayBillResult result, List<Purchase> purchases, List<Purchase> purchases1);
    }

    public interface QuerySkuDetailsFinishedListener {
        void onQuerySkuDetailsFinished(GooglePayBillResult result, List<SkuDetails> skuDetails);
    }

    /**
     * 消耗结果的回调
     */
    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, GooglePayBillResult result);
    }

    public interface PurchasesUpdatedCallBackListener {
        /**
         * Receives every purchase update, including ones delivered while the client is not ready,
         * which carry the disconnect code.
         */
        void PurchasesUpdatedCallBackOnFinish(List<Purchase> purchases, GooglePayBillResult result);
    }

    public interface LaunchBillingFlowListener {
        /**
         * Called only when launchBillingFlow cannot start because the client is not ready.
         */
        void launchBillingFlowFinish(GooglePayBillResult result);
    }
}
