/*
 * Posts a high-priority local notification whose tap opens PushReceiveActivityLauncher with the
 * supplied bundle as extras. Icon and color come from integer manifest meta-data, and the
 * notification id comes from a counter kept through SPUtil. On Android 8 and later a fixed channel
 * is created first. The same id serves as both the PendingIntent request code and the notification
 * id, so each post gets its own intent and does not replace earlier notifications.
 */
package com.ralradex.push.core.utils;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.main.PushReceiveActivityLauncher;

public class NotificationUtils {
    private static final String TAG = "NotificationUtils";


    /**
     * Returns the channel id on Android 8 and later, otherwise null; creating a channel that
     * already exists does not change settings the user adjusted, such as importance.
     */
    private static String createNotificationChannel(Context context, String channelId, String channelName) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_HIGH);
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
            return channelId;
        } else {
            return null;
        }
    }

    /**
     * Reads the notification_color meta-data integer, giving 0 when package info or meta-data is
     * missing or the key is absent, since Bundle.getInt defaults to 0.
     */
    public static int getColor(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int notificationColor = (appInfo == null || appInfo.metaData == null)
                ? 0 : appInfo.metaData.getInt("notification_color");
        JodoPushHandler.getInstance().getLogger().
                logInfo(TAG, "fcm color:" + notificationColor);
        return notificationColor;

    }

    /**
     * Same lookup as getColor for the notification_icon key, returning a resource id or 0.
     */
    public static int getIcon(Context context) {
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int notificationColor = (appInfo == null || appInfo.metaData == null)
                ? 0 : appInfo.metaData.getInt("notification_icon");
        JodoPushHandler.getInstance().getLogger().
                logInfo(TAG, "fcm icon:" + notificationColor);
        return notificationColor;

    }

    public static void sendNotification(final Context context, final String title, final String content, final Bundle bundle) {
        int icon = getIcon(context);
        int color = getColor(context);
        // Example: a stored NotifyId of 4 gives id 5, which is saved after posting; a first call
        // reads the default 0 and uses 1. The int wraps to a negative value after
        // Integer.MAX_VALUE.
        int notifyId = SPUtil.getIntData(context.getApplicationContext(),"NotifyId",0);
        notifyId++;
        final Intent intent = new Intent(context, PushReceiveActivityLauncher.class);
        intent.putExtras(bundle);
        // 获得 PendingIntent
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent pendingIntent = null;
        // Android 12 and later require an explicit mutability flag, so FLAG_IMMUTABLE is used
        // there; older versions use FLAG_UPDATE_CURRENT.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(
                    context,
                    notifyId,
                    intent,
                    PendingIntent.FLAG_IMMUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(
                    context,
                    notifyId,
                    intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }
        // Before Android 8 the builder's channel id is ignored, so the fallback "default" only
        // fills the required argument.
        String default_channel = "default";
        String custom_channel = createNotificationChannel(context, "default_channel_ID", "default_notification");
        if (custom_channel != null) {
            default_channel = custom_channel;
        }
        // 创建 Notification.Builder 构造器
        final NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(context, default_channel)
                        // 设置标题
                        .setContentTitle(title)
                        // 设置内容
                        .setContentText(content)
                        // 设置意图
                        .setContentIntent(pendingIntent)
                        // 设置通知小 ICON
                        .setSmallIcon(icon)
                        //设置通知颜色
                        .setColor(color)
                        // 设置通知消息优先级
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        // 设置点击后通知消失
                        .setAutoCancel(true);
        // 获得 Notification
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notifyId, mBuilder.build());
        JodoPushHandler.getInstance().getLogger().logInfo(TAG,"sendNotification successful");
        // Saved only after notify returns, so an exception while posting leaves the counter
        // unchanged and the next call reuses the same id.
        SPUtil.saveIntData(context,"NotifyId",notifyId);
    }

}
