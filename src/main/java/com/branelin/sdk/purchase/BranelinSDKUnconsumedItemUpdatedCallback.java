/*
 * Callback handed the list of unconsumed purchased items after an update.
 */
package com.branelin.sdk.purchase;

import java.util.List;

public interface BranelinSDKUnconsumedItemUpdatedCallback {
    void unconsumedItemUpdated(List<BranelinSDKPurchasedItem> purchasedItems);
}
