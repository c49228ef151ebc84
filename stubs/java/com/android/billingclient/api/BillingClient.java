// Stand-in for Google Play Billing (com.android.billingclient.api, v4 API): only the members this SDK calls.
// Setup and queries answer OK; a SKU query returns one SkuDetails per requested id with the requested
// type. A launched purchase flow ends unpaid (USER_CANCELED, no purchases) unless a test's own call to
// setNextPurchase gave the purchase it should deliver; a delivered purchase stays owned until consumed.
// Every answer arrives on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    private static final List<Purchase> ownedInApp = new ArrayList<>();
    private static final List<Purchase> ownedSubs = new ArrayList<>();
    private static Purchase nextPurchase;

    /**
     * Test hook: the next launchBillingFlow delivers this purchase as paid (null: unpaid again).
     */
    public static synchronized void setNextPurchase(Purchase purchase) {
        nextPurchase = purchase;
    }

    /**
     * Test hook: forgets owned purchases and any purchase set for the next flow.
     */
    public static synchronized void reset() {
        nextPurchase = null;
        ownedInApp.clear();
        ownedSubs.clear();
    }

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.purchasesUpdatedListener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * Does nothing, and build never checks for it; the real v4 builder throws
         * IllegalArgumentException from build unless enablePendingPurchases was called.
         */
        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    private static BillingResult result(int code, String message) {
        return BillingResult.newBuilder().setResponseCode(code).setDebugMessage(message).build();
    }

    private static List<Purchase> owned(String type) {
        return SkuType.SUBS.equals(type) ? ownedSubs : ownedInApp;
    }

    public boolean isReady() {
        return ready;
    }

    public void startConnection(final BillingClientStateListener listener) {
        // Becomes ready at once and setup always reports OK; the real client is ready only after
        // binding to Play and can report setup errors or call onBillingServiceDisconnected, which
        // this stub never does.
        ready = true;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onBillingSetupFinished(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void endConnection() {
        ready = false;
    }

    /**
     * No query or flow here checks ready; the real client answers SERVICE_DISCONNECTED when it is
     * not connected.
     */
    public void queryPurchasesAsync(String skuType, final PurchasesResponseListener listener) {
        final List<Purchase> purchases;
        synchronized (BillingClient.class) {
            purchases = new ArrayList<>(owned(skuType));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryPurchasesResponse(result(BillingResponseCode.OK, ""), purchases);
            }
        });
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, final SkuDetailsResponseListener listener) {
        final List<SkuDetails> details = new ArrayList<>();
        try {
            // Every requested id gets details; the real client leaves out ids Play does not know.
            for (String sku : params.getSkusList()) {
                JSONObject json = new JSONObject();
                json.put("productId", sku);
                json.put("type", params.getSkuType());
                details.add(new SkuDetails(json.toString()));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onSkuDetailsResponse(result(BillingResponseCode.OK, ""), details);
            }
        });
    }

    /**
     * A delivered purchase carries the flow's obfuscated account id unless the test's JSON has one.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        Purchase given;
        synchronized (BillingClient.class) {
            given = nextPurchase;
            nextPurchase = null;
        }
        if (given != null && params.getObfuscatedAccountId() != null) {
            try {
                JSONObject json = new JSONObject(given.getOriginalJson());
                if (!json.has("obfuscatedAccountId")) {
                    json.put("obfuscatedAccountId", params.getObfuscatedAccountId());
                    given = new Purchase(json.toString(), given.getSignature());
                }
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        final Purchase purchase = given;
        if (purchase != null) {
            synchronized (BillingClient.class) {
                owned(params.getSkuDetails().getType()).add(purchase);
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (purchase == null) {
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED, "User canceled"), null);
                } else {
                    List<Purchase> purchases = new ArrayList<>();
                    purchases.add(purchase);
                    purchasesUpdatedListener.onPurchasesUpdated(result(BillingResponseCode.OK, ""), purchases);
                }
            }
        });
        return result(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, final AcknowledgePurchaseResponseListener listener) {
        synchronized (BillingClient.class) {
            // Only subscriptions are searched, and the answer is OK even when no token matches;
            // the real client also acknowledges in-app purchases.
            for (Purchase purchase : ownedSubs) {
                if (purchase.getPurchaseToken().equals(params.getPurchaseToken())) {
                    purchase.acknowledged = true;
                }
            }
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK, ""));
            }
        });
    }

    public void consumeAsync(final ConsumeParams params, final ConsumeResponseListener listener) {
        boolean found = false;
        synchronized (BillingClient.class) {
            Iterator<Purchase> it = ownedInApp.iterator();
            while (it.hasNext()) {
                if (it.next().getPurchaseToken().equals(params.getPurchaseToken())) {
                    it.remove();
                    found = true;
                }
            }
        }
        final BillingResult answer = found ? result(BillingResponseCode.OK, "")
                : result(BillingResponseCode.ITEM_NOT_OWNED, "Item not owned");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onConsumeResponse(answer, params.getPurchaseToken());
            }
        });
    }
}
