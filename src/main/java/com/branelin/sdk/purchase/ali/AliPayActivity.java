/*
 * Opens a screen that runs one Alipay order. start keeps the result listener in a static field and
 * puts the pay info and the isFromInit flag in the Intent. onCreate reads them back and gives
 * them, with this activity as the exit target, to a new AliNativePayment, which then drives the
 * order to its end.
 */
package com.branelin.sdk.purchase.ali;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

/**
 * Hosts one AliNativePayment. The payment ends by calling exit, which closes this screen.
 */
public class AliPayActivity extends BaseMaskActivity implements PaymentAction.PaymentUIAction {

    /**
     * Static because a listener cannot travel in the Intent; each start overwrites it, so onCreate
     * reads the listener of the latest start.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    public static void start(Context context, BranelinPayInfo info, boolean isFromInit,
                             BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        // The Intent carries the pay info as a Parcelable, under the same key that onCreate reads
        // back.
        Intent intent = new Intent(context, AliPayActivity.class);
        intent.putExtra("payInfo", info);
        intent.putExtra("isFromInit", isFromInit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            // The Alipay flow answers through PayTask's result, so only onActivityCreate is
            // forwarded to the payment.
            AliNativePayment aliPayment = new AliNativePayment(info, this, intent.getBooleanExtra("isFromInit", false), resultListener);
            aliPayment.onActivityCreate(this, savedInstanceState);
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mobile_activity_payment_progress;
    }

    @Override
    public void exit() {
        // Passing 0 for both animations makes the screen close without a transition.
        overridePendingTransition(0, 0);
        finish();
    }
}
