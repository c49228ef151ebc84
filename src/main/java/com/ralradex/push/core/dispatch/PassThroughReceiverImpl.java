/*
 * Forwards each pass-through event to the receiver stored in handler.callPassThroughReceiver,
 * reading that field afresh on every event. When it is null, the event is logged as an error and
 * dropped, not queued, so events that arrive before the receiver is set are lost.
 */
package com.ralradex.push.core.dispatch;

import android.content.Context;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.base.IPushPassThroughReceiver;

/**
 * Relays pass-through events from the vendor receivers to the receiver set with
 * setPassThroughReceiver (PushManager.registerListeners).
 */
public class PassThroughReceiverImpl implements IPushPassThroughReceiver {

    public static String TAG = "JodoPush";

    private final JodoPushHandler handler;
    private final IPushLogger logger;

    public PassThroughReceiverImpl(JodoPushHandler handler, IPushLogger logger) {
        this.handler = handler;
        this.logger = logger;
    }

    @Override
    public void onReceiveMessage(Context context, JodoPushMessage message, String taskId) {
        logger.logInfo(TAG, "onReceiveMessage " + message + "---taskId:" + taskId);
        // Read once into a local so the null check and the call use the same receiver, even if the
        // field changes between them.
        IPushPassThroughReceiver callReceiver = handler.callPassThroughReceiver;
        if (callReceiver == null) {
            // The exception is built only to give logError a stack trace; it is never thrown.
            Exception exception = new Exception("setPassThroughReceiver() must be called first");
            logger.logError(TAG, exception.getMessage(), exception);
            return;
        }
        // The message and taskId pass through unchanged after the info log above.
        callReceiver.onReceiveMessage(context, message, taskId);
    }

    @Override
    public void onRegisterSucceed(Context context, JodoPushPlatform platform) {
        logger.logInfo(TAG, "pass-through channel registered: " + platform);
        // Same null guard as onReceiveMessage: a registration result with no receiver set is only
        // logged.
        IPushPassThroughReceiver callReceiver = handler.callPassThroughReceiver;
        if (callReceiver == null) {
            Exception exception = new Exception("setPassThroughReceiver() must be called first");
            logger.logError(TAG, exception.getMessage(), exception);
            return;
        }
        callReceiver.onRegisterSucceed(context, platform);
    }
}
