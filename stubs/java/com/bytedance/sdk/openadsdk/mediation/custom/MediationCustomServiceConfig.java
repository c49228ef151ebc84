// Stand-in for the Pangle (GroMore) SDK's MediationCustomServiceConfig (custom network slot settings): only the members this SDK calls.
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomServiceConfig {
    private String slotId;

    public String getADNNetworkSlotId() {
        return slotId;
    }
}
