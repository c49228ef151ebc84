/*
 * Auth-page custom-view listener that calls showDefaultView(null) on the view reached through its
 * map's owner.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class UserXmlConfigListener implements MobileUIConfig.XmlConfigListener {
    final UserXmlConfigMap owner;

    UserXmlConfigListener(UserXmlConfigMap owner) {
        this.owner = owner;
    }

    public void onSuccess() {
        this.owner.owner.showDefaultView(null);
    }
}
