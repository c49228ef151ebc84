// Stand-in for the OPPO game union SDK (com.nearme.game.sdk): only the members this SDK calls.
package com.nearme.game.sdk.callback;

public interface ApiCallback {
    void onSuccess(String resultMsg);

    void onFailure(String resultMsg, int resultCode);
}
