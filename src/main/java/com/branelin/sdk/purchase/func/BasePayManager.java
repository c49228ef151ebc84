/*
 * Declares what every payment channel must provide: an initialization call and a purchase call.
 * Both report back through OnPayResultInternalListener with one of the integer TYPE_OF_ codes
 * below. Subclasses do the channel-specific work, and this class holds no state.
 */
package com.branelin.sdk.purchase.func;

import android.content.Context;

import com.branelin.core.info.BranelinSDKError;

public abstract class BasePayManager {

    /**
     * Only the integer reaches the listener, so changing any of these values changes what every
     * receiver of the callback sees.
     */
    public static final int TYPE_OF_THIRD_PARTY_API_INIT_FAIL = 100;
    public static final int TYPE_OF_GET_PAYMENT_PARAMS_FAIL = 101;
    public static final int TYPE_OF_PAY_LAUNCH_FAIL_OR_OVERTIME = 102;
    public static final int TYPE_OF_VALIDATE_RECEIPT_FAIL = 103;
    public static final int TYPE_OF_VALIDATE_RECEIPT_SUC = 104;
    public static final int TYPE_OF_USER_CANCEL = 105;
    public static final int TYPE_OF_CONSUMING_PURCHASED = 106;
    public static final int TYPE_OF_WEB_PAY_FINISH = 107;
    public static final int TYPE_OF_WEB_PAY_LOAD_FAIL = 108;
    public static final int TYPE_OF_WEB_PAY_VERIFY_FAILED = 109;
    public static final int TYPE_OF_ACKNOWLEDGE_PURCHASED = 109;
    public static final int TYPE_OF_FINISH_BILLING_FLOW = 110;
    public static final int TYPE_OF_GET_SKU_DETAIL_FAIL = 207;
    public static final int TYPE_OF_GET_QUERYPURCHASE_DETAIL_FAIL = 208;
    public static final int TYPE_OF_WECHAT_NOT_INSTALL = 99;

    public abstract void paymentInit(Context context, OnPayResultInternalListener listener);

    /**
     * The outcome is delivered through the listener, not returned, and isSubscription is handed to
     * the implementation unchanged.
     */
    public abstract void startPay(
            Context context,
            BranelinPayInfo payParams,
            boolean isSubscription,
            OnPayResultInternalListener listener);

    /**
     * The type argument is one of the TYPE_OF_ constants. Only onFail also carries an
     * BranelinSDKError.
     */
    public interface OnPayResultInternalListener {
        void onSuccess(int type);

        void onFail(int type, BranelinSDKError error);
    }
}
