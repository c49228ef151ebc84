/*
 * Runs the minute heartbeat loop begun after a status query. On a NORMAL status it grants entry;
 * otherwise it reports LIMIT_NOT_LOGIN or LIMIT_LOGIN to the query listener.
 */
package com.ui.core.realname;

import android.os.Handler;

import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ClassUtils;

/**
 * Repeating check. It re-posts itself on the same handler every 60000 ms (60 s) whatever the
 * status, until a newer heartbeat loop or real-name view replaces it.
 */
class QueryHeartBeatTask implements Runnable {

    final Handler handler;
    final QueryHeartBeatCallback callback;

    QueryHeartBeatTask(final QueryHeartBeatCallback callback, Handler handler) {
        this.callback = callback;
        this.handler = handler;
        // Registering here makes this the current loop; an older loop of either kind stops when it
        // next sees the token has changed.
        CommonRealNameView.heartBeatTask = this;
    }

    @Override
    public void run() {
        if (CommonRealNameView.heartBeatTask != this) return;
        if (BranelinSDKRealNameManager.getInstance().getHeatBeat() != null) {
            if (BranelinSDKRealnameHeartBeat.getStatus() == BranelinSDKRealnameHeartBeat.Status.NORMAL) {
                ClassUtils.RealNameLogUtil.d("queryRealnameInfo--NORMAL");
                // Repeats each minute while the status is NORMAL, but allowEntryGame acts only on
                // its first call until loggedIn is reset.
                callback.parent.outer.allowEntryGame(null);
            } else {
                ClassUtils.RealNameLogUtil.d("queryRealnameInfo--限制进入游戏");
                if (!CommonRealNameView.loggedIn) {
                    callback.parent.listener.onFailed(InternalError.LIMIT_NOT_LOGIN);
                } else {
                    callback.parent.listener.onFailed(InternalError.LIMIT_LOGIN);
                }
            }
        } else {
            ClassUtils.RealNameLogUtil.d("queryRealnameInfo--getHeatBeat is null");
        }
        // The task re-posts itself even after reporting a limit, so the listener may hear of it
        // every minute.
        handler.postDelayed(this, 60000);
    }
}
