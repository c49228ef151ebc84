/*
 * Text-keyed map of auth-page listeners that carries the owning view.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class MobileXmlConfigMap extends HashMap<String, MobileUIConfig.XmlConfigListener> {
    AccountCenterView owner;
}
