/*
 * Handles the one-off heartbeat requested after a successful authentication. On a NORMAL status it
 * starts the minute loop in AuthHeartBeatTask. Otherwise it reports a limit to the authentication
 * listener: LIMIT_NOT_LOGIN, with canEntryGame cleared, before the player has entered, or
 * LIMIT_LOGIN after.
 */
package com.ui.core.realname;

import android.os.Handler;

import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameHeartBeatCallback;
import com.branelin.sdk.realname.BranelinSDKRealnameHeartBeat;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ClassUtils;

class AuthHeartBeatCallback implements BranelinSDKRealNameHeartBeatCallback {

    final AuthInfoCallback parent;

    AuthHeartBeatCallback(final AuthInfoCallback parent) {
        this.parent = parent;
    }

    @Override
    public void onFail(BranelinSDKError error) {
        ClassUtils.RealNameLogUtil.e("realnameAuthentication heartbeat error:" + error.toString());
        parent.outer.parseBranelinSDKError(error);
    }

    @Override
    public void onSuccess(BranelinSDKRealnameHeartBeat heartBeat) {
        // The status is read through the static getStatus, and the heartBeat argument is not
        // consulted.
        if (BranelinSDKRealnameHeartBeat.getStatus() == BranelinSDKRealnameHeartBeat.Status.NORMAL) {
            ClassUtils.RealNameLogUtil.d("realnameAuthentication--NORMAL");
            //开始每分钟一次的心跳检查
            Handler handler = new Handler();
            // The no-argument Handler uses the looper of the thread running this callback, so
            // every later run of the loop happens on that thread.
            handler.postDelayed(new AuthHeartBeatTask(this, handler), 60000);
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
