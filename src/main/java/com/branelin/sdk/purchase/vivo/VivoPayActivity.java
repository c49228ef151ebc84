/*
 * Hosts one vivo payment in its own screen. start stores the callback statically and sends the pay
 * info in the Intent. onCreate builds a VivoPaymentHandler from both, and every lifecycle callback
 * that follows (result, pause, resume, destroy) is forwarded to it. The handler ends the payment
 * through onFinish, which drops the stored callback and closes the screen.
 */
package com.branelin.sdk.purchase.vivo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.branelin.sdk.R;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;

/**
 * Only onFinish is implemented; a call to closePayment reaches it through the interface's default.
 */
public class VivoPayActivity extends Activity implements PayLifecycleHandler.PayFinishListener {
    private PayLifecycleHandler payHandler;
    /**
     * Static because a callback cannot travel in the Intent. Only one payment can run at a time: a
     * second start() replaces the first one's callback.
     */
    private static PayChannel.PayResultCallback payCallback = null;

    public static void start(Context context, BranelinPayInfo payInfo, PayChannel.PayResultCallback callback) {
        payCallback = callback;
        Intent intent = new Intent(context, VivoPayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a context that is not an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.branelin_activity_loading_view);
        BranelinPayInfo payInfo = getIntent().getParcelableExtra("payInfo");
        // The handler takes payCallback as set by the last start, so start must run before this
        // screen is created.
        payHandler = new VivoPaymentHandler(payInfo, this, payCallback);
        payHandler.onActivityCreate(this, savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        payHandler.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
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

    @Override
    public void onFinish() {
        // Cleared so the finished payment's callback is not kept past this screen.
        payCallback = null;
        finish();
    }
}
