/*
 * String-keyed map of config listeners that also carries the view they refresh.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class WoJuReLogin$1 extends HashMap<String, MobileUIConfig.XmlConfigListener> {
    RefreshableLoginView view;
}
