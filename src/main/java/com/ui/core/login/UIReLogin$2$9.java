/*
 * Callback holding a UIReLogin$2 owner, a view and a phone number. Failure goes to
 * parseBranelinSDKError with true; success removes the loading view and calls showAuthCodeView
 * with the stored view and number.
 */
package com.ui.core.login;

import android.view.View;

import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;

class UIReLogin$2$9 implements BranelinSDKCallback<String> {
final UIReLogin$2 this$0;
final View val$view_relogin2_mobile;
final String val$phoneNum;

UIReLogin$2$9(UIReLogin$2 owner, View view, String phoneNum) {
this$0 = owner;
val$view_relogin2_mobile = view;
val$phoneNum = phoneNum;
}

@Override
public void failure(BranelinSDKError error) {
this$0.parseBranelinSDKError(error, true);
}

@Override
public void success(String s) {
this$0.removeLoadingView();
this$0.showAuthCodeView(val$view_relogin2_mobile, val$phoneNum);
}
}
