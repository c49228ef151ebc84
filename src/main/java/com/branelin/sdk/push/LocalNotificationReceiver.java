package com.branelin.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ralradex.push.core.utils.NotificationUtils;

/**
 * Receives the alarm of a local notification set by BranelinSDKPushManager.addLocalNotification
 * and shows the notification. Its click goes through the push click path (PushReceiveActivity)
 * with platform "local", the extra data as payload and the identify as task id.
 */
public class LocalNotificationReceiver extends BroadcastReceiver {

    static final String EXTRA_IDENTIFY = "identify";
    static final String EXTRA_TITLE = "title";
    static final String EXTRA_CONTENT = "content";
    static final String EXTRA_DATA = "extra_data";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = new Bundle();
        bundle.putString("platform", "local");
        bundle.putString("payload", intent.getStringExtra(EXTRA_DATA));
        bundle.putString("task_id", intent.getStringExtra(EXTRA_IDENTIFY));
        NotificationUtils.sendNotification(context, intent.getStringExtra(EXTRA_TITLE),
                intent.getStringExtra(EXTRA_CONTENT), bundle);
    }
}
