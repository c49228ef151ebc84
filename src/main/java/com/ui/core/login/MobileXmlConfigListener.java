/*
 * Listener for a custom view on the mobile auth page that calls showView(null) on the view reached
 * through its map's owner.
 */
package com.ui.core.login;

import android.view.View;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class MobileXmlConfigListener implements MobileUIConfig.XmlConfigListener {
    final MobileXmlConfigMap owner;

    MobileXmlConfigListener(MobileXmlConfigMap owner) {
        this.owner = owner;
    }

    public void onSuccess() {
        this.owner.owner.showView((View)null);
    }
}
