/*
 * Handles the one-off heartbeat requested after a status query finds the account verified. A
 * NORMAL status lets the player in through allowEntryGame and starts the minute loop in
 * QueryHeartBeatTask. Any other status reports LIMIT_NOT_LOGIN, with canEntryGame cleared, before
 * entry, or LIMIT_LOGIN after.
 */
package com.ui.core.realname;

import android.os.Handler;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameHeartBeatCallback;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ClassUtils;

class QueryHeartBeatCallback implements BranelinSDKRealNameHeartBeatCallback {

    final QueryInfoCallback parent;

    QueryHeartBeatCallback(final QueryInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFail(BranelinSDKError error) {
        ClassUtils.RealNameLogUtil.e("queryRealnameInfo heartbeat error:" + error.toString());
        parent.outer.parseBranelinSDKError(error);
    }

    @Override
    public void onSuccess(BranelinSDKRealnameHeartBeat heartBeat) {
        // As in the auth callback, the static status is read and the heartBeat argument goes
        // unused.
        if (BranelinSDKRealnameHeartBeat.getStatus() == BranelinSDKRealnameHeartBeat.Status.NORMAL) {
            ClassUtils.RealNameLogUtil.d("queryRealnameInfo--NORMAL");
            // Entry is granted before the loop is posted, with null passed as the view to remove.
            parent.outer.allowEntryGame(null);

            Handler handler = new Handler();
            handler.postDelayed(new QueryHeartBeatTask(this, handler), 60000);
        } else {
            if (!CommonRealNameView.loggedIn) {
                parent.outer.canEntryGame = false;
                parent.listener.onFailed(InternalError.LIMIT_NOT_LOGIN);
            } else {
                parent.listener.onFailed(InternalError.LIMIT_LOGIN);
            }
        }
    }
}
