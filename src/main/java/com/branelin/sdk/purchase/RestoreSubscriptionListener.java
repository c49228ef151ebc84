/*
 * Reports the outcome of restoreSubscription: success, or failure with its error.
 */
package com.branelin.sdk.purchase;

import com.branelin.core.info.BranelinSDKError;

public interface RestoreSubscriptionListener {
    void restoreSuccess();

    void restoreFailed(BranelinSDKError error);
}
