// Stand-in for Aliyun's phone-number one-click auth SDK (com.mobile.auth.gatewayauth): only the members this SDK calls.
package com.mobile.auth.gatewayauth;

public interface TokenResultListener {
    void onTokenSuccess(String ret);

    void onTokenFailed(String ret);
}
