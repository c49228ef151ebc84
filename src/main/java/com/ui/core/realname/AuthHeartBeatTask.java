/*
 * Runs the minute-by-minute heartbeat check started after a fresh authentication, reporting
 * LIMIT_NOT_LOGIN or LIMIT_LOGIN to the authentication listener whenever the static status is not
 * NORMAL.
 */
package com.ui.core.realname;

import android.os.Handler;

import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ClassUtils;

/**
 * Repeating check after a fresh authentication. It re-posts every 60000 ms (60 s) whatever the
 * status, until a newer heartbeat loop or real-name view replaces it, and never calls
 * allowEntryGame.
 */
class AuthHeartBeatTask implements Runnable {

    final AuthHeartBeatCallback callback;
    final Handler handler;

    AuthHeartBeatTask(final AuthHeartBeatCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
        // Constructing the task makes it the current loop, so any older loop, auth or query, stops
        // at its next run.
        CommonRealNameView.heartBeatTask = this;
    }

    @Override
    public void run() {
        // Exits without re-posting when another task, or the reset in showRealNameView, has
        // replaced this one, which ends this loop.
        if (CommonRealNameView.heartBeatTask != this) return;
        if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
            if (BranelinSDKRealnameHeartBeat.getStatus() != BranelinSDKRealnameHeartBeat.Status.NORMAL) {
                ClassUtils.RealNameLogUtil.d("realnameAuthentication--限制进入游戏");
                if (!CommonRealNameView.loggedIn) {
                    callback.parent.outer.canEntryGame = false;
                    callback.parent.listener.onFailed(InternalError.LIMIT_NOT_LOGIN);
                } else {
                    callback.parent.listener.onFailed(InternalError.LIMIT_LOGIN);
                }
            } else {
                ClassUtils.RealNameLogUtil.d("realnameAuthentication--NORMAL");
            }
        } else {
            ClassUtils.RealNameLogUtil.d("realnameAuthentication--getHeatBeat is null");
        }
        // Re-posted even when the status is limited or no heartbeat exists, so the listener may be
        // told of a limit every minute.
        handler.postDelayed(this, 60000);
    }
}
