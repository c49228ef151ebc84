/*
 * Callback for a String result that holds a UIReLogin$2 owner and a TextView. On success it
 * removes the owner's loading view and starts a countdown on that view with "重新发送", 0xFF999999,
 * 0xFF9F61E1 and a count of 60.
 */
package com.ui.core.login;

import android.widget.TextView;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.ui.core.utils.CountdownButtonUtil;

class UIReLogin$2$13 implements BranelinSDKCallback<String> {
final UIReLogin$2 this$0;
final TextView val$tv_send3;

UIReLogin$2$13(UIReLogin$2 owner, TextView view) {
this$0 = owner;
val$tv_send3 = view;
}

@Override
public void failure(BranelinSDKError error) {
// Errors are handed to the owner's parseBranelinSDKError with true.
this$0.parseBranelinSDKError(error, true);
}

@Override
public void success(String s) {
this$0.removeLoadingView();
CountdownButtonUtil.createCountdownTimer(
this$0.getContext(),
val$tv_send3,
"重新发送",
0xFF999999,
0xFF9F61E1, 60).start();
}
}
