/*
 * Text-to-listener map whose owner field gives its listeners a UIReLogin$2.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class UIReLogin$2$1 extends HashMap<String, MobileUIConfig.XmlConfigListener> {
UIReLogin$2 owner;
}
