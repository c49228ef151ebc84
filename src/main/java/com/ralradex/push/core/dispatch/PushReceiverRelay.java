/*
 * Receiver handed to push providers: it logs each event and passes it on to the host receiver
 * stored on JodoPushHandler. Every method logs an error and stops when no receiver is set. A
 * registration success is forwarded only once per process, and from a worker thread when it
 * arrives on the main thread. Notification clicks also record a click event.
 */
package com.ralradex.push.core.dispatch;

import android.content.Context;
import android.os.Looper;

import com.base.log.JMData;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.base.BasePushReceiver;
import com.ralradex.push.core.base.IPushLogger;

import java.util.HashMap;

/**
 * ClassName: PushReceiverRelay
 * Description: 推送接收转发器
 */
public class PushReceiverRelay extends BasePushReceiver {

    public static String TAG = "JodoPush";

    private final IPushLogger logger;
    private JodoPushHandler handler;
    /**
     * Static, so the first registered platform is latched for the whole process, across all
     * instances.
     */
    static JodoPushPlatform registeredPlatform;

    /**
     * 推送接收转发器构造方法
     *
     * @param handler     推送处理器
     * @param logger      推送日志
     */
    public PushReceiverRelay(JodoPushHandler handler, IPushLogger logger) {
        this.handler = handler;
        this.logger = logger;
    }

    @Override
    public void onNotificationMessageArrived(Context context, JodoPushMessage message) {
        logger.logInfo(TAG, "onNotificationMessageArrived " + message.toString());

        // Read on each call, so a receiver set after construction is still used.
        BasePushReceiver callReceiver = handler.callPushReceiver;
        if (callReceiver == null) {
            Exception exception = new Exception("必须设置 setPushReceiver() 才能正常工作");
            logger.logError(TAG, exception.getMessage(), exception);
            return;
        }

        callReceiver.onNotificationMessageArrived(context, message);
    }

    @Override
    public void onNotificationMessageClicked(final Context context, final JodoPushMessage message, final String taskId) {
        logger.logInfo(TAG, "onNotificationMessageClicked " + message.toString());

        BasePushReceiver callReceiver = handler.callPushReceiver;
        if (callReceiver == null) {
            Exception exception = new Exception("必须设置 setPushReceiver() 才能正常工作");
            logger.logError(TAG, exception.getMessage(), exception);
            return;
        }

        callReceiver.onNotificationMessageClicked(context, message, taskId);

        // Recorded only when a host receiver exists, after it has handled the click.
        JMData.onEvent("push_notification_clicked", new HashMap<String, String>() {{
            put("push_device_id", PushManager.getInstance().getDeviceId());
            put("task_id", taskId);
        }});
    }

    @Override
    public void onRegisterSucceed(final Context context, final JodoPushPlatform platform) {
        JodoPushHandler.getInstance().getLogger().logInfo(ProviderRegistry.TAG,"==cgi=2=="+PushManager.getInstance().getCgi());
        final BasePushReceiver callReceiver = handler.callPushReceiver;
        // Checked before latching, so a call made before any receiver is set does not block a
        // later one.
        if (callReceiver == null) {
            Exception exception = new Exception("必须设置 setPushReceiver() 才能正常工作");
            logger.logError(TAG, exception.getMessage(), exception);
            return;
        }
        // Only the first success is forwarded: if two channels report, the second is logged and
        // dropped.
        synchronized (PushReceiverRelay.class) {
            if (registeredPlatform != null) {
                logger.logInfo(TAG, "已经响应onRegisterSucceed,不再重复调用");
                return;
            }
            registeredPlatform = platform;
        }

        logger.logInfo(ProviderRegistry.TAG, "厂商通道注册成功（通知栏）：" + platform + "---线程：" + Thread.currentThread().getName());

        // The host's handler starts the SDK init (see PushManager.registerListeners), so a call
        // that arrives on the main thread is moved to a new thread.
        if (Thread.currentThread() == Looper.getMainLooper().getThread()) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    callReceiver.onRegisterSucceed(context, platform);
                }
            }).start();
        } else {
            callReceiver.onRegisterSucceed(context, platform);
        }
    }
}
