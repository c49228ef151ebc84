/*
 * Wraps the Play Billing library's BillingClient and turns every library outcome into a BillResult
 * delivered through the small listener interfaces declared at the bottom. connect builds the
 * client, registers purchasesListener and starts the connection. The query, acknowledge, consume,
 * launch and SKU-detail methods each first check that the shared billingClient field exists and is
 * ready. If it is not, they answer their listener at once with ERROR_DISCONNECTED. A null
 * BillingResult from the library becomes ERROR_NULL_RESULT, so connect must have reported success
 * before any of these operations can reach Google Play.
 */
package com.branelin.sdk.purchase.google;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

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

import java.util.ArrayList;
import java.util.List;

/**
 * Google服务工具类
 */
public class GoogleBillingClient {
    /**
     * Equals the library's OK response code, so BillResult codes can be compared against it. The
     * two negative codes below are local and appear only when the client is missing or not ready,
     * when the service disconnects, or when the library passes back a null result.
     */
    public static final int RESULT_OK = BillingClient.BillingResponseCode.OK;
    public static final int ERROR_NULL_RESULT = -10;
    public static final String NULL_RESULT_MESSAGE = "Billing result is null";
    public static final int ERROR_DISCONNECTED = -11;
    public static final String DISCONNECTED_MESSAGE = "Billing service disconnected";

    /**
     * These match the library's SkuType strings and are the values querySkuDetails expects as its
     * skuType argument.
     */
    public static final String TYPE_INAPP = BillingClient.SkuType.INAPP;
    public static final String TYPE_SUBS = BillingClient.SkuType.SUBS;

    private final String logTag ="sharesdk";
    private Context context;
    private BillingClient billingClient;
    private PurchaseUpdateListenerHolder callback;
    private List<SkuDetails> skuDetailsCache = new ArrayList<SkuDetails>();

    /**
     * Registered on the client in connect, so it receives the outcome of every billing flow
     * started through launchBillingFlow. It forwards the purchase list unchanged to the
     * constructor's callback, which is invoked without a null check and so must not be null.
     */
    private PurchasesUpdatedListener purchasesListener = new PurchasesUpdatedListener() {
        @Override
        public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
            Log.d(logTag,"onPurchasesUpdated is begin");
            // Readiness is checked before the result is read, so an update arriving after the
            // client dropped is reported as ERROR_DISCONNECTED while the purchase list is still
            // passed on.
            if (billingClient == null || !billingClient.isReady()){
                Log.d(logTag,"queryPurchasesINAPP is billingClient null");
                callback.onPurchasesUpdated2(list,new BillResult(ERROR_DISCONNECTED, DISCONNECTED_MESSAGE));
                return;
            }

            if(billingResult == null){
                callback.onPurchasesUpdated2(list,new BillResult(ERROR_NULL_RESULT, NULL_RESULT_MESSAGE));
                Log.d(logTag,"onPurchasesUpdated billingResult is null");
                return;
            }

            BillResult result = new BillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
            Log.d(logTag,"onPurchasesUpdated result is " + result.toString());
            callback.onPurchasesUpdated2(list,result);

        }
    };

    /**
     * No BillingClient exists yet; every operation reports ERROR_DISCONNECTED until connect has
     * built one and setup has finished.
     */
    public GoogleBillingClient(Context context, PurchaseUpdateListenerHolder callback){
        this.context = context;
        this.callback = callback;
    }

    /**
     * Each call builds a new BillingClient with pending purchases enabled and replaces the field,
     * so the setup result arrives asynchronously through listener rather than being returned. The
     * same listener is called again with ERROR_DISCONNECTED if the service later disconnects, so
     * onSetupFinished can fire more than once.
     */
    public void connect(final SetupListener listener) {
        billingClient = BillingClient.newBuilder(context).setListener(purchasesListener).enablePendingPurchases().build();
        if (!billingClient.isReady()) {
            Log.d(logTag,"Starting in-app billing setup.");
            BillingClientStateListener billingClientListener = new BillingClientStateListener() { // 服务连接监听

                @Override
                public void onBillingSetupFinished(BillingResult billingResult) {

                    if (billingResult == null) {
                        listener.onSetupFinished(new BillResult(ERROR_NULL_RESULT,NULL_RESULT_MESSAGE));
                        return;
                    }
                    int responseCode = billingResult.getResponseCode();
                    String message = billingResult.getDebugMessage();

                    BillResult result = new BillResult(responseCode, message);
                    Log.d(logTag, "Billing service connected state:" + result.toString());

                    if (listener != null) {
                        listener.onSetupFinished(result);
                    }
                }

                // A disconnect is reported through the same onSetupFinished method as setup, so
                // callers can tell the two apart only by the ERROR_DISCONNECTED code.
                @Override
                public void onBillingServiceDisconnected() {
                    Log.d(logTag,"Billing service disconnected.");
                    if (listener != null) {
                        listener.onSetupFinished(new BillResult(ERROR_DISCONNECTED, DISCONNECTED_MESSAGE));
                    }
                }
            };
            billingClient.startConnection(billingClientListener);
        }else{
            Log.d(logTag, "billingClient is alReady");
        }

    }


    /**
     * 查询所有当前订阅及购买记录
     */
    public void queryPurchases(final QueryPurchasesListener listener) {

        // When not ready, the listener gets ERROR_DISCONNECTED with both purchase lists null, so
        // callers must null-check the lists.
        if (billingClient == null || !billingClient.isReady()){
            Log.d(logTag,"queryPurchasesINAPP is billingClient null");
            listener.onPurchasesQueried(new BillResult(ERROR_DISCONNECTED, DISCONNECTED_MESSAGE), null,null);
            return;
        }

        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP,
                new PurchasesResponseListener() { // 将购买记录查询成功回调
                    @Override
                    public void onQueryPurchasesResponse(BillingResult billingResult1, final List<Purchase> list1) {
                        // The subscription query starts only inside the in-app callback, so the
                        // two queries run one after the other and the listener fires once, with
                        // both lists.
                        billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS,
                                new PurchasesResponseListener() { // 将订阅记录查询成功回调
                                    @Override
                                    public void onQueryPurchasesResponse(BillingResult billingResult2, final List<Purchase> list2) {

                                        // The reported result comes only from the subscription
                                        // query. The in-app query's billingResult1 is never read,
                                        // so an in-app failure shows up only as whatever list1
                                        // holds.
                                        BillResult result = new BillResult(billingResult2.getResponseCode(), billingResult2.getDebugMessage());
                                        listener.onPurchasesQueried(result, list1, list2);
                                    }
                                });

                    }
                });
    }
    /**
     * 确认购买
     */
    public void acknowledgePurchase(final Purchase purchase, final AcknowledgeListener listener) {
        // Unlike queryPurchases, the listener here is optional; when it is null, a disconnected
        // client just logs and returns.
        if (billingClient == null || !billingClient.isReady()){
            Log.d(logTag,"acknowledgePurchase billingClient isReady is false");
            if(listener != null) {
                listener.onAcknowledged(purchase, new BillResult(ERROR_DISCONNECTED, DISCONNECTED_MESSAGE));
            }
            return;
        }
        Log.d(logTag,"acknowledgePurchase billingClient connect successful");
        // Acknowledgement is keyed by the purchase token alone. The original Purchase object is
        // kept final so the callback can hand it back to the listener.
        AcknowledgePurchaseParams params =
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        AcknowledgePurchaseResponseListener ackPurchaseResponseListener = new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
                if(billingResult == null){
                    if(listener != null) {
                        listener.onAcknowledged(purchase, new BillResult(ERROR_NULL_RESULT, NULL_RESULT_MESSAGE));
                    }
                    Log.d(logTag,"onAcknowledgePurchaseResponse billingResult is null");
                    return;
                }

                BillResult result = new BillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                Log.d(logTag,"onAcknowledgePurchaseResponse " + result.toString());
                if(listener != null) {
                    listener.onAcknowledged(purchase, result);
                }
            }
        };

        billingClient.acknowledgePurchase(params,ackPurchaseResponseListener);

    }

    public void consumePurchase(final Purchase purchase, final ConsumeListener listener) {

        // Same readiness guard as acknowledgePurchase, with an optional listener.
        if (billingClient == null || !billingClient.isReady()){
            Log.d(logTag,"MyBilling handlePurchase billingClient is null");
            if(listener != null) {
                listener.onConsumed(purchase, new BillResult(ERROR_DISCONNECTED, DISCONNECTED_MESSAGE));
            }
            return;
        }

        ConsumeParams params =
                ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();

        // The token string s returned by the library is ignored; the listener receives the
        // Purchase that was passed in.
        ConsumeResponseListener consumeResponseListener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String s) {
                if(billingResult == null){
                    Log.d(logTag,"MyBilling handlePurchase onConsumeResponse billingResult is null");
                    if(listener != null) {
                        listener.onConsumed(purchase, new BillResult(ERROR_NULL_RESULT, NULL_RESULT_MESSAGE));
                    }
                    return;
                }
                BillResult result = new BillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                Log.d(logTag,"MyBilling handlePurchase onConsumeResponse result is " + result.toString());
                if(listener != null) {
                    listener.onConsumed(purchase, result);
                }
            }
        };

        billingClient.consumeAsync(params,consumeResponseListener);
    }

    /**
     * 支付
     *
     * @param accountId  账户id
     * @param skuDetails 商品详情
     * @param listener 发起支付时出现问题回调
     */
    public void launchBillingFlow(String accountId, SkuDetails skuDetails, LaunchFailureListener listener) {
        Log.e("sharesdk", " skuDetails:"+skuDetails+" setObfuscatedAccountId: "+accountId);
        // Here the listener is called without a null check, so it must not be null.
        if (billingClient == null || !billingClient.isReady()){
            Log.d(logTag,"launchBillingFlow billingClient is null");
            listener.onLaunchFailed(new BillResult(ERROR_DISCONNECTED, DISCONNECTED_MESSAGE));
            return;
        }

        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(accountId)
                .build();

        // context is cast to Activity, so this object must have been constructed with an Activity;
        // any other Context throws ClassCastException here.
        BillingResult billingResult = billingClient.launchBillingFlow((Activity) context,params);

        if(billingResult == null){
            Log.d(logTag,"launchBillingFlow billingResult is null");
            listener.onLaunchFailed(new BillResult(ERROR_NULL_RESULT, NULL_RESULT_MESSAGE));
            return;
        }

        // A non-null result, even an error code, is only logged and the listener is not called.
        // The listener hears only about a disconnected client or a null result. The purchase
        // outcome itself arrives later through purchasesListener.
        BillResult billResult = new BillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
        Log.d(logTag,"launchBillingFlow billResult is " + billResult.toString());
    }

    public void querySkuDetails(String skuType, final List<String> skuCodes, final SkuDetailsListener listener) {
        if (billingClient == null || !billingClient.isReady()){
            Log.d(logTag,"MyBilling querySkuDetails billingClient is null");
            listener.onSkuDetails(new BillResult(ERROR_DISCONNECTED, DISCONNECTED_MESSAGE), null);
            return;
        }

        // skuType should be TYPE_INAPP or TYPE_SUBS, and skuCodes lists the product ids whose
        // details the library returns asynchronously.
        SkuDetailsParams params = SkuDetailsParams.newBuilder().setType(skuType).setSkusList(skuCodes).build();
        billingClient.querySkuDetailsAsync(params, new SkuDetailsResponseListener() {
            @Override
            public void onSkuDetailsResponse(BillingResult billingResult, List<SkuDetails> skuDetailsList) {

                if(billingResult == null){
                    listener.onSkuDetails(new BillResult(ERROR_NULL_RESULT, NULL_RESULT_MESSAGE), null);
                    Log.d(logTag,"MyBilling onSkuDetailsResponse billingResult is null");
                    return;
                }
                BillResult result = new BillResult(billingResult.getResponseCode(), billingResult.getDebugMessage());
                Log.d(logTag,"MyBilling onSkuDetailsResponse " + result.toString());
                if(listener != null){
                    listener.onSkuDetails(result, skuDetailsList);
                }
            }
        });
    }

    /**
     * Does nothing when no client was built or it is not ready. Once endConnection runs, isReady
     * reports false, so the other methods then answer ERROR_DISCONNECTED until connect is called
     * again.
     */
    public void disconnect(){
        if (billingClient == null || !billingClient.isReady()){
            return;
        }
        billingClient.endConnection();
    }

    public interface SetupListener{
        void onSetupFinished(BillResult result);
    }

    /**
     * intentPurchases holds the in-app purchases and subsPurchases the subscriptions; both are
     * null when the client was not ready.
     */
    public interface QueryPurchasesListener{
        void onPurchasesQueried(BillResult result, List<Purchase> intentPurchases, List<Purchase> subsPurchases);
    }

    public interface AcknowledgeListener{
        void onAcknowledged(Purchase purchase, BillResult result);
    }

    public interface SkuDetailsListener{
        void onSkuDetails(BillResult result, List<SkuDetails> skuDetailsList);
    }

    public interface LaunchFailureListener{
        void onLaunchFailed(BillResult result);
    }
    /**
     * Receives every update routed through purchasesListener, including the disconnected case
     * where the list may still be non-null.
     */
    public interface PurchaseUpdateListenerHolder {
        void onPurchasesUpdated2(List<Purchase> purchases, BillResult billingResult);
    }
    public interface ConsumeListener{
        void onConsumed(Purchase purchase, BillResult result);
    }
}
