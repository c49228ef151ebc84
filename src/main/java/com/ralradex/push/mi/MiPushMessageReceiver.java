/*
 * Adapts the Xiaomi push SDK callbacks to the app's shared push handler. Notification arrivals,
 * notification clicks, pass-through messages and registration results are each turned into a
 * JodoPushMessage or JodoPushPlatform tagged "xiaomi". Each one is then handed to the handler's
 * push receiver or pass-through receiver. Which receivers hear of a successful registration
 * depends on the static registerType held by MiPushProvider, so that value must be set before
 * registration starts.
 */
package com.ralradex.push.mi;

import android.content.Context;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.JodoPushPlatform;
import com.ralradex.push.core.JodoPushRegisterType;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MiPushMessageReceiver extends PushMessageReceiver {

    /**
     * The handler singleton is read once per receiver instance, and every callback reaches the
     * logger and receivers through it.
     */
    JodoPushHandler handler = JodoPushHandler.getInstance();

    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        // Only logs the result. The first two command arguments are read with bounds checks, so a
        // null or short list yields null rather than an exception.
        handler.getLogger().logInfo(MiPushProvider.TAG, "onCommandResult:" + message);
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        String cmdArg1 = ((arguments != null && arguments.size() > 0) ? arguments.get(0) : null);
        String cmdArg2 = ((arguments != null && arguments.size() > 1) ? arguments.get(1) : null);
    }

    /**
     * 消息到达
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        handler.getLogger().logInfo("xiaomi", "消息到达onNotificationMessageArrived：" + message.toString());

        // Arrival and click both copy the title, description and raw content into the message
        // unchanged; only pass-through content is decoded.
        JodoPushMessage jodoPushMessage = new JodoPushMessage();
        jodoPushMessage.setPlatform("xiaomi");
        jodoPushMessage.setTitle(message.getTitle());
        jodoPushMessage.setDescription(message.getDescription());
        jodoPushMessage.setPayload(message.getContent());
        handler.getPushReceiver().onNotificationMessageArrived(context, jodoPushMessage);
    }

    /**
     * 消息点击
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
        handler.getLogger().logInfo("xiaomi", "消息点击onNotificationMessageClicked：" + message.toString());

        JodoPushMessage jodoPushMessage = new JodoPushMessage();
        jodoPushMessage.setPlatform("xiaomi");
        jodoPushMessage.setTitle(message.getTitle());
        jodoPushMessage.setDescription(message.getDescription());
        jodoPushMessage.setPayload(message.getContent());
        // The third argument is passed as null, so no extra value is forwarded with a click.
        handler.getPushReceiver().onNotificationMessageClicked(context, jodoPushMessage, null);
    }

    /**
     * 消息透传
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        handler.getLogger().logInfo(MiPushProvider.TAG, "消息透传onReceivePassThroughMessage：" + message.toString());

        JodoPushMessage jodoPushMessage = new JodoPushMessage();
        jodoPushMessage.setPlatform("xiaomi");
        jodoPushMessage.setTitle(message.getTitle());

        // Both values default to empty, so the receiver gets non-null strings even when decoding
        // or parsing fails.
        String payload = "", taskId = "";
        try {
            // The content is expected to be URL-encoded JSON holding "taskId" and "payload"
            // strings. For example, an encoded {"taskId":"7","payload":"x"} gives taskId "7" and
            // payload "x".
            String content = URLDecoder.decode(message.getContent(), "UTF-8");
            handler.getLogger().logInfo(MiPushProvider.TAG, "解码content:" + content);
            JSONObject jsonObject = new JSONObject(content);
            taskId = jsonObject.getString("taskId");
            payload = jsonObject.getString("payload");
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
            taskId = "";
        }

        jodoPushMessage.setPayload(payload);
        jodoPushMessage.setDescription(message.getDescription());
        // The message is flagged as pass-through and goes to the pass-through receiver rather than
        // the push receiver.
        jodoPushMessage.setPassThrough(true);
        handler.getPassThroughReceiver().onReceiveMessage(context, jodoPushMessage, taskId);
    }

    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        String command = message.getCommand();
        List<String> arguments = message.getCommandArguments();
        // The first argument becomes the token in the JodoPushPlatform. A null or empty argument
        // list gives a null token.
        String app_token = ((arguments != null && arguments.size() > 0)
                ? arguments.get(0) : null);
        String app_key = ((arguments != null && arguments.size() > 1)
                ? arguments.get(1) : null);
        handler.getLogger().logInfo(MiPushProvider.TAG, "onReceiveRegisterResult:" + message);
        // Receivers are notified only for a "register" command with result code 0; failures and
        // other commands are only logged above.
        if ("register".equals(command)) {
            // 注册成功
            if (message.getResultCode() == 0L) {
                JodoPushPlatform jodoPushPlatform = new JodoPushPlatform("xiaomi", app_token);
                // A registerType of all notifies both receivers, notification notifies only the
                // push receiver, and passThrough notifies only the pass-through receiver. Any
                // other value notifies neither.
                if (MiPushProvider.registerType == JodoPushRegisterType.all) {
                    handler.getPushReceiver().onRegisterSucceed(context, jodoPushPlatform);
                    handler.getPassThroughReceiver().onRegisterSucceed(context, jodoPushPlatform);
                } else if (MiPushProvider.registerType == JodoPushRegisterType.notification) {
                    handler.getPushReceiver().onRegisterSucceed(context, jodoPushPlatform);
                } else if (MiPushProvider.registerType == JodoPushRegisterType.passThrough) {
                    handler.getPassThroughReceiver().onRegisterSucceed(context, jodoPushPlatform);
                }
            }
        }
    }

    @Override
    public void onRequirePermissions(Context context, String[] strings) {
        // The SDK's own handling runs before the missing permissions are logged.
        super.onRequirePermissions(context, strings);
        handler.getLogger().logInfo("xiaomi", "onRequirePermissions 缺少权限: " + Arrays.toString(strings));
    }

}
