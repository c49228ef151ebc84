/*
 * Hosts an OPPO payment in its own activity. start parks the result callback in a static field and
 * launches the activity with the pay info in the Intent. onCreate then builds an
 * OppoPaymentHandler, which begins fetching payment parameters immediately. Lifecycle and
 * activity-result events are forwarded to the handler, and its finish signal clears the callback
 * and closes the activity.
 */
package com.branelin.sdk.purchase.oppo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.R;
import com.branelin.sdk.purchase.func.PayChannel;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

public class OppoPayActivity extends Activity implements PayLifecycleHandler.PayFinishListener {
    private PayLifecycleHandler payHandler;
    /**
     * Only payInfo travels in the Intent, so the callback is held here between start and onCreate.
     * A second start before the first payment finishes overwrites it.
     */
    private static PayChannel.PayResultCallback payCallback = null;
    public static void start(Context context, BranelinPayInfo payInfo, PayChannel.PayResultCallback callback){
        payCallback = callback;
        Intent intent = new Intent(context, OppoPayActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets start be called with a non-Activity context such as the
        // application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("payInfo", payInfo);
        context.startActivity(intent);

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        payHandler.onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // requestWindowFeature has to run before setContentView, or Android throws.
        requestWindowFeature( Window.FEATURE_NO_TITLE );
        setContentView(R.layout.branelin_activity_loading_view);
        Intent intent = getIntent();
        if(intent!=null) {
            BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
            // The handler receives this activity as its finish listener, so every payment outcome
            // ends in onFinish below.
            payHandler = new OppoPaymentHandler(payInfo, this , payCallback);
            payHandler.onActivityCreate(this, savedInstanceState);

            BranelinSDKEvents.logSDKInfo("OppoPayActivityCreated", new BranelinSDKModuleInfo("sdk", "purchase"));

        }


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

        // The static callback is cleared before finishing so the next start begins without a stale
        // reference.
        payCallback = null;
        finish();
    }
}
