// Stand-in for the Xiaomi push SDK's MiPushClient (registration with the Xiaomi push service).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

import java.util.Collections;

/**
 * Registers at once: the reg id is built from the app id and the package name, and the result
 * goes to the app's receiver (action com.xiaomi.mipush.RECEIVE_MESSAGE) as a "register" command.
 * A blank app id fails (result code 1, no reg id).
 */
public class MiPushClient {

    public static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";

    private static String regId;

    public static void registerPush(Context context, String appId, String appKey) {
        boolean ok = appId != null && appId.trim().length() > 0;
        regId = ok ? "mi-" + appId + "-" + context.getPackageName() : null;
        MiPushCommandMessage message = new MiPushCommandMessage("register",
                ok ? Collections.singletonList(regId) : Collections.<String>emptyList(), ok ? 0L : 1L);
        Intent intent = new Intent(ACTION_RECEIVE_MESSAGE);
        intent.setPackage(context.getPackageName());
        intent.putExtra(PushMessageReceiver.EXTRA_COMMAND, message);
        context.getApplicationContext().sendBroadcast(intent);
    }

    public static String getRegId(Context context) {
        return regId;
    }

    public static void unregisterPush(Context context) {
        regId = null;
    }
}
