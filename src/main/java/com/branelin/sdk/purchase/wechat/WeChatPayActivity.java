package com.branelin.sdk.purchase.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;

import com.branelin.sdk.R;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.BranelinPayInfo;
import com.branelin.sdk.purchase.func.PayLifecycleHandler;

public class WeChatPayActivity extends Activity implements PayLifecycleHandler.PayFinishListener {
    private PayLifecycleHandler payHandler;
    /**
     * Static because a listener cannot travel in the Intent. Only one payment can run at a time: a
     * second start() replaces the first one's listener.
     */
    private static BasePayManager.OnPayResultInternalListener payListener = null;
    private BasePayManager.OnPayResultInternalListener ownPayListener;

    /**
     * With isFromInit the screen pays nothing: it checks the WeChat receipt kept from an earlier
     * payment (info may be null).
     */
    public static void start(Context context, BranelinPayInfo info, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        payListener = listener;
        Intent intent = new Intent(context, WeChatPayActivity.class);
        // Needed when context is not an Activity, for example an application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("payInfo", info);
        intent.putExtra("isFromInit", isFromInit);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.branelin_activity_loading_view);
        Intent intent = getIntent();
        BranelinPayInfo payInfo = intent.getParcelableExtra("payInfo");
        ownPayListener = payListener;
        payHandler = new WeChatPaymentHandler(payInfo, intent.getBooleanExtra("isFromInit", false), this, payListener);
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

    /**
     * The handler calls this once the payment or the check has ended.
     */
    @Override
    public void onFinish() {
        if (payListener == ownPayListener) {
            payListener = null;
        }
        finish();
    }
}
