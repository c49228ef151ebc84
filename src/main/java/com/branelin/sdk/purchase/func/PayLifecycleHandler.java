package com.branelin.sdk.purchase.func;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * The work of one payment, driven by the lifecycle of the activity that hosts it.
 */
public interface PayLifecycleHandler {

    void onActivityCreate(Activity activity, Bundle savedInstanceState);

    void onActivityPause(Activity activity);

    void onActivityResume(Activity activity);

    void onActivityDestroy(Activity activity);

    void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data);

    void onPaymentParamsFetch();

    /**
     * Told when the payment has ended, so its host can close. The Google handler calls
     * closePayment and the OPPO handler calls onFinish; a host implements either one, and the
     * other passes on to it.
     */
    interface PayFinishListener {
        default void closePayment() {
            onFinish();
        }

        default void onFinish() {
            closePayment();
        }
    }
}
