/*
 * Text-to-listener map whose owner field UIReLogin$2$2$1 calls into.
 */
package com.ui.core.login;

import com.branelin.sdk.login.mobile.MobileUIConfig;

import java.util.HashMap;

class UIReLogin$2$2 extends HashMap<String, MobileUIConfig.XmlConfigListener> {
UIReLogin$2 owner;
}
