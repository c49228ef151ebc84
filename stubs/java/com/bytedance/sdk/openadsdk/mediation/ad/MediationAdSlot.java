// Stand-in for the Pangle (GroMore) SDK's mediation ad slot (reward settings of a request): only the members this SDK calls.
package com.bytedance.sdk.openadsdk.mediation.ad;

public class MediationAdSlot {
    private float rewardAmount;
    private String rewardName = "";

    public float getRewardAmount() {
        return rewardAmount;
    }

    public String getRewardName() {
        return rewardName;
    }
}
