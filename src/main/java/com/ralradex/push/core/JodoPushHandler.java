/*
 * Process-wide singleton, created lazily through its holder class. It owns the logger and the two
 * receiver objects used by push dispatch, and it decides whether a message arriving in the
 * foreground is shown as a system notification. The logger and both receivers are built once with
 * a reference to this instance. The public call fields can be assigned by other code.
 */
package com.ralradex.push.core;

import android.content.Context;
import android.os.Bundle;

import com.ralradex.push.core.base.BasePushReceiver;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.base.IPushPassThroughReceiver;
import com.ralradex.push.core.dispatch.PassThroughReceiverImpl;
import com.ralradex.push.core.dispatch.PushLogger;
import com.ralradex.push.core.dispatch.PushReceiverRelay;
import com.ralradex.push.core.utils.NotificationUtils;

/**
 * Description：通知处理
 */
public class JodoPushHandler {

    private JodoPushHandler() {

    }

    private static class InstanceHolder {
        static JodoPushHandler instance = new JodoPushHandler();
    }

    public static JodoPushHandler getInstance() {
        return JodoPushHandler.InstanceHolder.instance;
    }

    private boolean frontShowNotice = false;

    public boolean isFrontShowNotice() {
        return frontShowNotice;
    }

    public void setFrontShowNotice(boolean frontShowNotice) {
        this.frontShowNotice = frontShowNotice;
    }


    /**
     * Field initializers run in textual order, so logger already exists when the two receivers
     * below are built with it.
     */
    private final IPushLogger logger = new PushLogger(this);

    private final BasePushReceiver pushReceiver = new PushReceiverRelay(this, logger);

    private final IPushPassThroughReceiver passThroughReceiver = new PassThroughReceiverImpl(this, logger);

    public IPushLogger callLogger;

    public IPushPassThroughReceiver callPassThroughReceiver;
    public BasePushReceiver callPushReceiver;

    public IPushLogger getLogger() {
        return logger;
    }

    public IPushPassThroughReceiver getPassThroughReceiver() {
        return passThroughReceiver;
    }

    public BasePushReceiver getPushReceiver() {
        return pushReceiver;
    }

    /**
     * Shows the notification only when frontShowNotice is on, and it is off by default. Otherwise
     * this method does nothing.
     */
    public void handlerFrontMessage(Context context, String title, String content, Bundle value) {
        if (frontShowNotice) {
            NotificationUtils.sendNotification(context, title, content, value);
        }
    }
}
