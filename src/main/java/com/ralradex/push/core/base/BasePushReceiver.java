/*
 * Base class apps extend to receive push events. Arrival and app-open hooks default to doing
 * nothing, while click handling and registration success must be implemented; PushReceiveActivity
 * delivers clicks here.
 */
package com.ralradex.push.core.base;

import android.content.Context;

import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;

public abstract class BasePushReceiver {

    public void onNotificationMessageArrived(Context context, JodoPushMessage jodoPushMessage){}
    public abstract void onNotificationMessageClicked(Context context, JodoPushMessage message, String taskId);
    public void openAppCallback(Context context){};
    public abstract void onRegisterSucceed(Context context, JodoPushPlatform message);
}
