/*
 * Config listener that refreshes the view held by its WoJuReLogin$1 map once configuration loads
 * successfully.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

class WoJuReLogin$1$1 implements MobileUIConfig.XmlConfigListener {
    final WoJuReLogin$1 outer;

    WoJuReLogin$1$1(WoJuReLogin$1 outer) {
        this.outer = outer;
    }

    @Override
    public void onSuccess() {
        this.outer.view.refreshView();
    }
}
