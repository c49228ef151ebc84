/*
 * Turns the player screen's show, click, complete and close calls into one
 * VideoEventHandler.onEvent call each, passing the event name with the screen's Context. The
 * handler must be non-null, because every call goes straight to it.
 */
package com.valderia.ads.jmopub.info;

import android.content.Context;

/**
 * Turns the player screen's calls into the event names RewardVideoAd's handler switches on.
 */
public class VideoPlayCallback {
    private final VideoEventHandler handler;

    public VideoPlayCallback(VideoEventHandler handler) {
        this.handler = handler;
    }

    public void onShow(Context context) {
        handler.onEvent("onVideoStart", context);
    }

    public void onClick(Context context) {
        handler.onEvent("onVideoClick", context);
    }

    public void onComplete(Context context) {
        handler.onEvent("onVideoComplete", context);
    }

    public void onClose(Context context) {
        handler.onEvent("onVideoClose", context);
    }

    /**
     * Failures bypass the event strings and reach the handler as the raw code and message, with no
     * Context.
     */
    public void onError(int code, String msg) {
        handler.onError(code, msg);
    }

    public interface VideoEventHandler {
        void onEvent(String eventString, Context context);

        void onError(int code, String msg);
    }
}
