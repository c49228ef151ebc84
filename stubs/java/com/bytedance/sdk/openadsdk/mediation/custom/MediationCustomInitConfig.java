// Stand-in for the Pangle (GroMore) SDK's MediationCustomInitConfig (custom network init settings): only the type this SDK names.
package com.bytedance.sdk.openadsdk.mediation.custom;

public class MediationCustomInitConfig {
}
