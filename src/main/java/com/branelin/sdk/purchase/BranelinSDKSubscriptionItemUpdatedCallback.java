/*
 * Callback handed the list of subscription items after an update.
 */
package com.branelin.sdk.purchase;

import java.util.List;

public interface BranelinSDKSubscriptionItemUpdatedCallback {
    void subscriptionItemUpdated(List<BranelinSDKSubscriptionItem> subscriptionItems);
}
