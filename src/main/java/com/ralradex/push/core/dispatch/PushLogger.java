/*
 * Default IPushLogger: it prefixes tags with ProviderRegistry.TAG and hands each line to the host
 * logger stored on JodoPushHandler, or to logcat when none is set.
 */
package com.ralradex.push.core.dispatch;

import android.util.Log;

import com.ralradex.push.core.JodoPushHandler;
import com.ralradex.push.core.base.IPushLogger;

public class PushLogger implements IPushLogger {
    private JodoPushHandler handler;

    public PushLogger(JodoPushHandler handler) {
        this.handler = handler;
    }

    @Override
    public void logError(String tag, String message, Throwable throwable) {
        // Example: the tag "receiver" becomes "JodoPush-receiver"; a tag that already contains
        // "JodoPush" is kept as it is.
        if (!tag.contains(ProviderRegistry.TAG)) {
            tag = ProviderRegistry.TAG + "-" + tag;
        }
        IPushLogger logger = handler.callLogger;
        if (logger != null) {
            logger.logError(tag, message, throwable);
        } else if (throwable != null) {
            Log.e(tag, message + "---error:" + throwable.toString());
            throwable.printStackTrace();
        } else {
            Log.e(tag, message);
        }
    }

    @Override
    public void logInfo(String tag, String message) {
        if (!tag.contains(ProviderRegistry.TAG)) {
            tag = ProviderRegistry.TAG + "-" + tag;
        }
        IPushLogger logger = handler.callLogger;
        if (logger != null) {
            logger.logInfo(tag, message);

        } else if (ProviderRegistry.debugEnabled) {
            Log.i(tag, message);
        }
    }
}
