// Stand-in for Aliyun's phone-number one-click auth SDK (com.mobile.auth.gatewayauth): only the members this SDK calls.
// getLoginToken answers the listener at once with a token built from the SDK info it was given,
// or with the user-cancel code 700000 when a test sets cancelLogin. No page is shown.
package com.mobile.auth.gatewayauth;

import android.content.Context;

public class PhoneNumberAuthHelper {
    public static boolean cancelLogin = false;

    private static PhoneNumberAuthHelper instance;

    private TokenResultListener listener;
    private String sdkInfo;
    private int tokenCount = 0;
    private final Reporter reporter = new Reporter();

    public static PhoneNumberAuthHelper getInstance(Context context, TokenResultListener listener) {
        if (instance == null) {
            instance = new PhoneNumberAuthHelper();
        }
        instance.listener = listener;
        return instance;
    }

    public Reporter getReporter() {
        return reporter;
    }

    public void setAuthSDKInfo(String sdkInfo) {
        this.sdkInfo = sdkInfo;
    }

    public void checkEnvAvailable(int type) {
    }

    public void setAuthUIConfig(AuthUIConfig config) {
    }

    public void addAuthRegisterXmlConfig(AuthRegisterXmlConfig config) {
    }

    public void setAuthListener(TokenResultListener listener) {
        this.listener = listener;
    }

    public void getLoginToken(Context context, int timeout) {
        if (listener == null) {
            return;
        }
        if (cancelLogin) {
            listener.onTokenFailed("{\"code\":\"700000\",\"msg\":\"user cancelled\"}");
            return;
        }
        String token = "onekey-" + Math.abs(String.valueOf(sdkInfo).hashCode()) + "-" + (++tokenCount);
        listener.onTokenSuccess("{\"code\":\"600000\",\"msg\":\"ok\",\"token\":\"" + token + "\"}");
    }

    public void quitLoginPage() {
    }

    public void hideLoginLoading() {
    }

    public static class Reporter {
        public void setLoggerEnable(boolean enable) {
        }
    }
}
