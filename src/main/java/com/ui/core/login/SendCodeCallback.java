/*
 * Callback for sending a verification code. A failure goes to the owner's error parser. A success
 * removes the loading view, then starts a countdown of 60 on the send view, built by
 * CountdownButtonUtil with a resend label and two colors.
 */
package com.ui.core.login;

import android.widget.TextView;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.utils.CountdownButtonUtil;

class SendCodeCallback implements BranelinSDKCallback<String> {
    final AccountCenterView owner;
    final TextView sendView;

    SendCodeCallback(AccountCenterView owner, TextView sendView) {
        this.owner = owner;
        this.sendView = sendView;
    }

    public void failure(BranelinSDKError error) {
        this.owner.parseBranelinSDKError(error, true);
    }

    public void success(String s) {
        this.owner.removeLoadingView();
        CountdownButtonUtil.createCountDownTimer(this.owner.getContext(), this.sendView, "重新发送", 0xff999999, 0xff9f61e1, 60).start();
    }
}
