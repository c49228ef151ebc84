/*
 * Callbacks for native ad show, click and dismiss, each given only the placementId.
 */
package com.branelin;

public interface BranelinSDKNativeAdListener extends com.base.IPublic {
    void onNativeAdDidShown(String placementId);
    void onNativeAdClicked(String placementId);
    void onNativeAdDismissed(String placementId);
}
