/*
 * Puts a full-screen "service stopped" overlay on the current activity when a ServeStateLooper
 * reports a stop. The singleton reads the enabled flag from SdkInfo once, at construction, builds
 * a looper with 60 and registers the overlay listener on it. Each getInstance call with an
 * Activity replaces the weak activity reference the overlay attaches to. startLoop runs the looper
 * only while an account is logged in and the flag is on. stopLoop stops it without conditions.
 */
package com.branelin.sdk.serveState;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.lang.ref.WeakReference;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.ThreadUtil;
import com.branelin.sdk.R;
import com.branelin.sdk.account.LoginManager2;
import com.branelin.sdk.base.ServeStateLooper;
import com.branelin.sdk.info.SdkInfo;

public class ServeStateManager implements IPublic {

    private static ServeStateManager manager;

    /**
     * Double-checked creation ensures only the first caller's context is used to read the stored
     * flag. Later calls only refresh activityRef.
     */
    public static ServeStateManager getInstance(Context context) {
        if (manager == null) {
            synchronized (ServeStateManager.class) {
                if (manager == null) {
                    manager = new ServeStateManager(context);
                }
            }
        }
        // A non-Activity context leaves the previously recorded activity in place, so any context
        // can be passed.
        if (context instanceof Activity) {
            manager.activityRef = new WeakReference<Activity>((Activity) context);
        }
        return manager;
    }

    /**
     * setOpenServeState changes this only in memory. It is checked when startLoop is called, so
     * clearing it does not stop a looper that is already running.
     */
    private boolean isOpenServeState = false;

    public boolean isOpenServeState() {
        return isOpenServeState;
    }

    public void setOpenServeState(boolean openServeState) {
        isOpenServeState = openServeState;
    }

    private ServeStateLooper looper;

    /**
     * Held weakly so a destroyed activity can still be collected. Marked volatile so the looper's
     * listener sees the latest activity set by getInstance.
     */
    private volatile WeakReference<Activity> activityRef;

    private ServeStateManager(Context context) {
        isOpenServeState = SdkInfo.getBoolean(SdkInfo.SdkKey.KEY_SERVE_STATE, false, context);
        looper = new ServeStateLooper(60);
        looper.setListener(new ServeStateLooper.OnServeStopListener() {
            @Override
            public void onServeStop(ServeStateLooper.ServeInfo info) {
                // Copied into a local so a concurrent getInstance cannot swap the reference
                // between the null check and its use.
                WeakReference<Activity> ref = activityRef;
                final Activity activity = ref == null ? null : ref.get();
                // With no live activity the stop notice is dropped, and nothing retries it later.
                if (activity == null || activity.isFinishing()) {
                    return;
                }
                final FrameLayout fl = activity.findViewById(android.R.id.content);
                final View view = View.inflate(activity, R.layout.view_stop_serve, null);
                // mutate() gives this view its own drawable state, so the alpha of 175 out of 255
                // does not leak into other views that share the background.
                view.findViewById(R.id.ll_main).getBackground().mutate().setAlpha(175);
                TextView tvHint = (TextView) view.findViewById(R.id.tv_hint);
                TextView tvContent = (TextView) view.findViewById(R.id.serve_content);
                TextView tvUrl = (TextView) view.findViewById(R.id.serve_url);
                Button btConfirm = (Button) view.findViewById(R.id.btn_confirm);
                tvHint.setText(info.getHint());
                tvContent.setText(info.getContent());
                tvUrl.setText(info.getUrl());
                // The link is clickable only when a non-blank URL is present.
                // FLAG_ACTIVITY_NEW_TASK opens it in a separate task.
                if (!StringUtil.isBlank(info.getUrl())) {
                    tvUrl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.setData(Uri.parse(info.getUrl()));
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            activity.startActivity(intent);
                        }
                    });
                }
                btConfirm.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Confirming ends the whole process, so the overlay offers no way back
                        // into the app.
                        System.exit(0);
                    }
                });
                // Only attaching the overlay is posted to the main thread. Inflating it and
                // filling its text happen on the thread that calls the listener.
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        fl.addView(view);
                    }
                });
            }
        });
    }

    /**
     * Both conditions are checked only here, so an account logged in after this call does not
     * start the loop by itself.
     */
    public void startLoop() {
        if (LoginManager2.getInstance().getCurrentAccount() == null || !isOpenServeState)
            return;
        LogUtil.d("ServeStateManager---start loop");
        looper.start();
    }

    public void stopLoop() {
        LogUtil.d("ServeStateManager---stopLoop");
        looper.stop();
    }

}
