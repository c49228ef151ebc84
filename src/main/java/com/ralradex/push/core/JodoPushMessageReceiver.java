/*
 * Abstract broadcast receiver that apps extend to handle notification clicks and pass-through
 * messages. onReceive does no work itself and hands the intent, together with this receiver, to
 * the MessageRouter singleton.
 */
package com.ralradex.push.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralradex.push.core.dispatch.MessageRouter;

/**
 * Description：推送消息广播接收
 */
public abstract class JodoPushMessageReceiver extends BroadcastReceiver{

    /**
     * 通知点击回调
     * @param context
     * @param message
     * @return boolean
     *
     */
    public abstract boolean onNotificationClick(Context context, JodoPushMessage message);

    /**
     * 透传消息
     * @param context
     * @param message
     */
    public abstract void onPassThroughMessageArrived(Context context, JodoPushMessage message);

    @Override
    public void onReceive(Context context, final Intent intent) {
        MessageRouter.getInstance().handleReceive(context, this, intent);
    }
}
