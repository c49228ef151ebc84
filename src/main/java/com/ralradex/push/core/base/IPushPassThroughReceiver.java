/*
 * Callback contract for pass-through messages, which are delivered with their task id, and for
 * successful registration with a push platform.
 */
package com.ralradex.push.core.base;

import android.content.Context;

import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;

public interface IPushPassThroughReceiver {
    public void onReceiveMessage(Context context, JodoPushMessage message,String taskId);
    public void onRegisterSucceed(Context context, JodoPushPlatform message);
}
