// Stand-in for the Pangle (GroMore) SDK's MediationRewardItem (a granted reward): only the members this SDK implements.
package com.bytedance.sdk.openadsdk.mediation.custom;

import java.util.Map;

public interface MediationRewardItem {
    float getAmount();

    String getRewardName();

    Map<String, Object> getCustomData();

    boolean rewardVerify();
}
