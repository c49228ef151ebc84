/*
 * Activity with no content view that turns a tapped notification into a JodoPushMessage and passes
 * it to the registered push receiver's click handler. It reports a click analytics event first. It
 * then reads the message from the intent's data URI if there is one, and otherwise from its
 * extras, and finishes without showing anything. Extras-based intents built by NotificationUtils
 * reach it through PushReceiveActivityLauncher.
 */
package com.ralradex.push.core.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.base.log.JMData;
import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.JodoPushMessage;
import com.ralradex.push.core.base.IPushLogger;
import com.ralradex.push.core.dispatch.PushManager;
import com.base.util.StringUtil;

import java.util.HashMap;

public class PushReceiveActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Records the click before any parsing, tagged with the current device id; the map is an
        // anonymous HashMap subclass holding one entry.
        JMData.onEvent("push_notification_clicked_init", new HashMap<String, String>() {{
                    put("push_device_id", PushManager.getInstance().getDeviceId());
                }}
        );


        final Intent intentRec = getIntent();
        Uri data = intentRec.getData();
        Bundle bundle = getIntent().getExtras();
        JodoPushHandler.getInstance().getLogger().logInfo("PushReceiveActivity", "onCreate");
        // finish() only schedules the activity to close, so the parsing below still runs within
        // this onCreate.
        finish();

        // A data URI takes priority, and extras are then ignored. The URI branch reads the query
        // key taskId, while the extras branch reads task_id.
        if (data != null) {
            JodoPushHandler.getInstance().getLogger().logInfo("PushReceiveActivity", "receive data:" + data);
            JodoPushHandler.getInstance().getLogger().logInfo("receive", "receive url:" + data);
            // 从 URI 的 payload、platform、taskId 参数中读取消息
            JodoPushMessage message = new JodoPushMessage();
            message.setPlatform(data.getQueryParameter("platform"));
            String payload = data.getQueryParameter("payload");
            // A blank payload parameter leaves the message payload untouched instead of storing an
            // empty string.
            if (!StringUtil.isBlank(payload)) {
                message.setPayload(payload);
            }
            String task_id = data.getQueryParameter("taskId");
            message.setTaskId(task_id);
            JodoPushHandler.getInstance().getPushReceiver().onNotificationMessageClicked(PushReceiveActivity.this, message, task_id);
        } else {
            IPushLogger logger = JodoPushHandler.getInstance().getLogger();
            if (bundle != null) {
                logger.logInfo("PushReceiveActivity", "receive extra:" + bundle);
                String[] keys = bundle.keySet().toArray(new String[0]);
                for (String key : keys) {
                    Object val = bundle.get(key);
                    JodoPushHandler.getInstance().getLogger().logInfo("PushReceiveActivity", String.format("key:%s,value:%s", key, String.valueOf(val)));
                }
                JodoPushMessage jodoPushMessage = new JodoPushMessage();
                // Unlike the URI branch, payload is copied even when the key is absent, so
                // getString may set it to null.
                jodoPushMessage.setPlatform(bundle.getString("platform"));
                jodoPushMessage.setPayload(bundle.getString("payload"));
                String task_id = bundle.getString("task_id");
                jodoPushMessage.setTaskId(task_id);
                JodoPushHandler.getInstance().getPushReceiver().onNotificationMessageClicked(PushReceiveActivity.this, jodoPushMessage, task_id);

            } else {
                logger.logInfo("PushReceiveActivity", "getIntent is null");
            }
        }


    }


}
