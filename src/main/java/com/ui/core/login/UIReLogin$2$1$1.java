/*
 * Listener whose onSuccess calls onOtherMobileLoginClick(null) on the owner stored in its map.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class UIReLogin$2$1$1 implements MobileUIConfig.XmlConfigListener {
final UIReLogin$2$1 this$1;

UIReLogin$2$1$1(UIReLogin$2$1 outer) {
this$1 = outer;
}

@Override
public void onSuccess() {
this$1.owner.onOtherMobileLoginClick(null);
}
}
