/*
 * Hosts a loading screen that runs one Google Play Billing session, either a purchase or a
 * subscription restore, by handing each lifecycle event to a GooglePayHandler. startPay and
 * startRestore store the caller's callback in a static field and launch the screen with intent
 * extras. onCreate then reads those extras and builds the handler in the matching mode. The
 * handler calls closePayment when its flow ends, which drops the static callbacks and finishes the
 * screen.
 */
package com.branelin.sdk.purchase.google;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.R;
import com.branelin.sdk.base.BaseActivity;
import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class GooglePayActivity extends BaseActivity implements PayLifecycleHandler.PayFinishListener {
    private static final String EXTRA_IS_IN_APP = "isInApp";
    private static final String EXTRA_IS_FROM_INIT = "isFromInit";
    private static final String EXTRA_RETURN_SUBS = "returnSubs";
    private PayLifecycleHandler payHandler;
    /**
     * Held statically rather than passed in the intent, so a second startPay before onCreate runs
     * replaces the first caller's callback.
     */
    private static PayChannel.PayResultCallback payCallback;
    private static GooglePayChannel.GooglePayCallback restoreCallback;
    /**
     * Snapshot of the static restore callback taken in onCreate; it stays null in purchase mode.
     */
    private GooglePayChannel.GooglePayCallback ownRestoreCallback;

    @Override
    public int getLayoutId() {
        return R.layout.branelin_activity_loading_view;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // GooglePayHandler's own onActivityResult is empty, so this forward has no effect with
        // that handler.
        payHandler.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        if (intent != null) {
            BranelinPayInfo purchaseInfo = (BranelinPayInfo) intent.getParcelableExtra("payInfo");
            boolean fromInit = intent.getBooleanExtra(EXTRA_IS_FROM_INIT, false);
            boolean isInApp = intent.getBooleanExtra(EXTRA_IS_IN_APP, false);
            boolean returnSubs = intent.getBooleanExtra(EXTRA_RETURN_SUBS, false);
            // returnSubs is set only by startRestore and selects restore mode; otherwise the
            // purchase extras and the static payCallback build a purchase-mode handler.
            if (!returnSubs) {
                payHandler = new GooglePayHandler(purchaseInfo, isInApp, this, fromInit, payCallback);
            } else {
                ownRestoreCallback = restoreCallback;
                payHandler = new GooglePayHandler(this, restoreCallback);
            }
            // Connecting to billing starts here; each later step runs from the handler's billing
            // callbacks.
            payHandler.onActivityCreate(this, savedInstanceState);
            BranelinSDKEvents.logSDKInfo("GooglePayActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the handler disconnect its billing client when the screen is destroyed.
        payHandler.onActivityDestroy(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        payHandler.onActivityPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        payHandler.onActivityResume(this);
    }

    /**
     * Back does nothing, so the screen is closed through closePayment, which the handler calls at
     * the end of each flow.
     */
    @Override
    public void onBackPressed() {
        // no-op
    }

    @Override
    public void closePayment() {
        // The handler already holds the callback it needs. The restore callback is cleared only
        // when it is this screen's own, so a restore started meanwhile keeps its callback.
        payCallback = null;
        if (restoreCallback == ownRestoreCallback) {
            restoreCallback = null;
        }
        finish();
    }

    public static void startPay(Context context, BranelinPayInfo purchaseInfo,
                                boolean isInApp, boolean fromInit, PayChannel.PayResultCallback callback) {
        // Stored before startActivity so it is already in place when onCreate reads it.
        payCallback = callback;
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(EXTRA_IS_FROM_INIT, fromInit);
        intent.putExtra(EXTRA_IS_IN_APP, isInApp);
        intent.putExtra("payInfo", purchaseInfo);
        context.startActivity(intent);
    }

    public static void startRestore(Context context, GooglePayChannel.GooglePayCallback callback) {
        // Same ordering as startPay; no pay info extras are sent, and restore mode does not read
        // them.
        restoreCallback = callback;
        Intent intent = new Intent(context, GooglePayActivity.class);
        intent.putExtra(EXTRA_RETURN_SUBS, true);
        context.startActivity(intent);
    }
}
