// Stand-in for the Pangle (GroMore) SDK's MediationConstant: only the members this SDK calls.
package com.bytedance.sdk.openadsdk.mediation;

public class MediationConstant {
    public enum AdIsReadyStatus {
        AD_IS_READY,
        AD_IS_NOT_READY
    }
}
