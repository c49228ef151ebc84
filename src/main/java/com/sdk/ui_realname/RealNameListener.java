package com.sdk.ui_realname;

import com.branelin.core.info.BranelinSDKError;

/**
 * Outcome of a real-name gate: the player may go on, is stopped, or the gate failed with an error.
 */
public interface RealNameListener {
    void onSuccessful();

    void onFailed();

    void onFailed(BranelinSDKError error);
}
