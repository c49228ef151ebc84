/*
 * Forwarding activity that notification PendingIntents target: it copies its own data URI and
 * extras onto an explicit intent for PushReceiveActivity, starts it and finishes at once.
 */
package com.ralradex.push.core.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralradex.push.core.JodoPushHandler;

public class PushReceiveActivityLauncher extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = new Intent(this, PushReceiveActivity.class);
        intent.setData(this.getIntent().getData());
        // Extras are copied only when present; the log reads task_id, the same key
        // PushReceiveActivity reads.
        if (this.getIntent().getExtras() != null) {
            JodoPushHandler.getInstance().getLogger().logInfo("PushReceiveActivityLauncher", "onCreate：" + this.getIntent().getExtras().getString("task_id"));
            intent.putExtras(this.getIntent().getExtras());
        }
        startActivity(intent);
        finish();
    }
}
