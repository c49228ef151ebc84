/*
 * Hosts an HmsNativePayment behind a progress screen and forwards each lifecycle callback it
 * overrides to it. The two static start methods pick a mode: either a purchase, which carries the
 * pay info and flags as intent extras, or a subscription restore, which is marked by a boolean
 * extra. A listener cannot travel in an Intent, so each start method parks its listener in a
 * static field that onCreate reads back, and a later start overwrites it. The payment closes the
 * screen by calling exit().
 */
package com.branelin.sdk.purchase.hms;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseMaskActivity;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class HmsPayActivity extends BaseMaskActivity implements PaymentAction.PaymentUIAction {

    private PaymentAction payment;
    /**
     * Static so the instance the system creates can reach it; it holds only the most recent
     * caller's listener.
     */
    private static BasePayManager.OnPayResultInternalListener resultListener;
    private static HmsPayManager.OnRestoreSubsResultListener subsListener;
    private static final String IS_FROM_INIT_KEY = "isFromInit";
    private static final String RETURN_SUBS_KEY = "returnSubs";
    private static final String IS_IN_APP = "isInApp";

    public static void start(Context context, BranelinPayInfo skuInfo, boolean isInApp,
                             boolean isFromInit, BasePayManager.OnPayResultInternalListener l) {
        resultListener = l;
        Intent intent = new Intent(context, HmsPayActivity.class);
        intent.putExtra(IS_FROM_INIT_KEY, isFromInit);
        intent.putExtra(IS_IN_APP, isInApp);
        intent.putExtra("payInfo", skuInfo);
        context.startActivity(intent);
    }

    public static void start(Context context, HmsPayManager.OnRestoreSubsResultListener l) {
        subsListener = l;
        Intent intent = new Intent(context, HmsPayActivity.class);
        intent.putExtra(RETURN_SUBS_KEY, true);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            // In restore mode start puts no pay info in the intent, so this is null there.
            BranelinPayInfo skuInfo = intent.getParcelableExtra("payInfo");
            boolean isFromInit = intent.getBooleanExtra(IS_FROM_INIT_KEY, false);
            boolean isInApp = intent.getBooleanExtra(IS_IN_APP, false);
            // The restore mode uses only the subscription listener; the pay info and both flags
            // read above go unused in that branch.
            if (intent.getBooleanExtra(RETURN_SUBS_KEY, false)) {
                payment = new HmsNativePayment(this, subsListener);
            } else {
                payment = new HmsNativePayment(skuInfo, isInApp, this, isFromInit, resultListener);
            }
            payment.onActivityCreate(this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("HmsActivityCreated",
                    new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.mobile_activity_payment_progress;
    }

    @Override
    protected void onResume() {
        super.onResume();
        payment.onActivityResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        payment.onActivityPause(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        payment.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        payment.onActivityDestroy(this);
    }

    /**
     * Left empty so the back key does not close this screen; it closes only through exit().
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void exit() {
        // Drops the static listener so it is not kept after this screen finishes.
        resultListener = null;
        finish();
    }
}
