/*
 * Carries a push message from the SDK to the host app and back. forwardMessage packs the message,
 * its kind ("ui" for a notification click, "pt" for pass-through, as PushManager passes them) and
 * the task id into a broadcast, or opens the app's entrance activity when no receiver matches.
 * handleReceive is the receiving side: it unpacks the same extras and calls the host's
 * JodoPushMessageReceiver. The extra keys "command", "info" and "task_id" must stay the same in
 * both methods.
 */
package com.ralradex.push.core.dispatch;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import com.base.log.JMData;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushMessageReceiver;
import com.ralradex.push.core.utils.ManifestUtils;
import com.base.util.StringUtil;

import java.util.HashMap;
import java.util.List;

public class MessageRouter {
    private static MessageRouter instance;

    private MessageRouter() {
    }

    /**
     * Created on the first call; the instance holds no state.
     */
    public static MessageRouter getInstance() {
        if (instance == null) {
            instance = new MessageRouter();
        }
        return instance;
    }

    /**
     * 桥接接收，将消息转发到宿主 SDK 的接收器。
     *
     * @param context 上下文
     * @param message 消息内容
     * @param action  事件类型
     */
    public void forwardMessage(Context context, JodoPushMessage message, String action, String taskId) {
        Intent intent = new Intent();
        intent.setAction("com.ralradex.push.intent.RECEIVE_MESSAGE");
        intent.putExtra("command", action);
        intent.putExtra("info", message);
        intent.putExtra("task_id", taskId);

        // 查找是否有外部接收器
        List<ResolveInfo> resolveInfoList = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        // The broadcast carries a required permission made of the package name plus
        // ".zz.receiver", so only receivers holding that permission get the message.
        if (resolveInfoList.size() > 0) {
            context.sendBroadcast(intent, context.getPackageName() + ".zz.receiver");
        } else {
            JodoPushHandler.getInstance().getLogger().logInfo("receiver", "External receiver is not declared");

            // With no receiver, the fallback is the activity class named by the "APP_ENTRANCE"
            // meta-data; the message itself is not passed to that activity.
            String entranceUrl = ManifestUtils.getMetaData(context, "APP_ENTRANCE");
            if (!StringUtil.isBlank(entranceUrl)) {
                Intent startAppIntent = new Intent();
                startAppIntent.setClassName(context.getPackageName(), entranceUrl);
                // Started from a receiver's context as well, which needs a new task.
                startAppIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(startAppIntent);
            } else {
                JodoPushHandler.getInstance().getLogger().logInfo("receiver", "App default entry is not configured");
            }
        }

        // Logged on every call, whichever path was taken above.
        JodoPushHandler.getInstance().getLogger().logInfo("receiver", "Forward message action:" + action + "---message:" + message);
    }

    /**
     * 桥接接收，处理特定事件类型的消息。
     *
     * @param context        上下文
     * @param jodoPushMessageReceiver   接收器
     * @param intent         Intent 消息
     */
    public void handleReceive(Context context, JodoPushMessageReceiver jodoPushMessageReceiver, Intent intent) {
        JodoPushHandler.getInstance().getLogger().logInfo("receiver", "Receive the message action and start processing...");

        // 获取 Intent 中的 Extra 数据
        String action = intent.getStringExtra("command");
        String taskId = intent.getStringExtra("task_id");

        // 提取出 JodoPushMessage 实例（直接从 Parcelable 获取）
        JodoPushMessage jodoPushMessage = (JodoPushMessage) intent.getParcelableExtra("info");

        // A null or blank command is dropped without calling the receiver; "ui" means a
        // notification click, and any other value, such as "pt", is treated as a pass-through
        // message.
        if (!StringUtil.isBlank(action)) {
            // 根据 Action 类型调用不同的回调函数
            if (action.equals("ui")) {
                boolean isClickProcessed = jodoPushMessageReceiver.onNotificationClick(context, jodoPushMessage);
                // The host's click result is reported as "true" or "false", together with the
                // device id and the task id read from the intent.
                JMData.onEvent("push_notification_clicked_finish", new HashMap<String, String>() {{
                    put("push_device_id", PushManager.getInstance().getDeviceId());
                    put("task_id", taskId);
                    put("clicked_result", String.valueOf(isClickProcessed));
                }});
            } else {
                jodoPushMessageReceiver.onPassThroughMessageArrived(context, jodoPushMessage);
            }
        }
    }
}
