/*
 * Hosts a ChnH5Payment behind a progress screen and passes it the pay info from the intent. The
 * listener cannot travel in an Intent, so start parks it in a static field. onCreate,
 * onActivityResult, onResume, onPause and onDestroy are each forwarded to the payment, which
 * closes the screen by calling exit().
 */
package com.branelin.sdk.purchase.web;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.chn_h5.ChnH5Payment;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class WebPayActivity extends BaseMaskActivity implements PaymentAction.PaymentUIAction {

    /**
     * Static so the instance the system creates can read it; each start call overwrites any
     * earlier listener.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;

    private ChnH5Payment webPayment;

    public static void start(Context context, BranelinPayInfo info,
                             BasePayManager.OnPayResultInternalListener listener) {
        resultListener = listener;
        Intent intent = new Intent(context, WebPayActivity.class);
        intent.putExtra("payInfo", info);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo info = intent.getParcelableExtra("payInfo");
            // The payment is kept, so the pay app's return (onActivityResult, then onResume)
            // reaches it and starts the receipt check.
            webPayment = new ChnH5Payment(info, this, false, resultListener);
            webPayment.onActivityCreate(this, savedInstanceState);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // super runs first, so the framework's own result handling finishes before the payment
        // acts on the result.
        super.onActivityResult(requestCode, resultCode, data);
        webPayment.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onResume() {
        super.onResume();
        webPayment.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        webPayment.onActivityPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The payment is told of teardown only after super has run.
        webPayment.onActivityDestroy(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.mobile_activity_payment_progress;
    }

    @Override
    public void exit() {
        // Zero animation resources turn off the transition when the screen closes.
        overridePendingTransition(0, 0);
        finish();
    }
}
