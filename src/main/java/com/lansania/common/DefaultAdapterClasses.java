package com.lansania.common;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Adapter class names by network and ad type, and the event names of the waterfall reports.
 */
public class DefaultAdapterClasses {
    private static final String ADAPTER_PACKAGE = "com.lansania.mobileads.";
    private static final Map<String, String> NETWORK_PREFIX = new HashMap<>();

    static {
        NETWORK_PREFIX.put("jmopub", "LansaNia");
        NETWORK_PREFIX.put("admob", "GooglePlayServices");
        NETWORK_PREFIX.put("facebook", "Facebook");
        NETWORK_PREFIX.put("applovin", "AppLovin");
        NETWORK_PREFIX.put("unity", "UnityAds");
        NETWORK_PREFIX.put("ironsource", "IronSource");
        NETWORK_PREFIX.put("vungle", "Vungle");
        NETWORK_PREFIX.put("adcolony", "AdColony");
        NETWORK_PREFIX.put("toutiao", "Chuanshanjia");
        NETWORK_PREFIX.put("mtg", "Mintegral");
    }

    /**
     * The analytics name of a waterfall report: "myhubStartLoadAd" gives "MopubStartLoadAd", the
     * prefix the bidding events ("MopubAuctionSuccess") use too.
     */
    public static String RHub(String name) {
        if (name != null && name.startsWith("myhub")) {
            return "Mopub" + name.substring("myhub".length());
        }
        return name;
    }

    /**
     * For example ("jmopub", "interstitial") gives com.lansania.mobileads.LansaNiaInterstitial and
     * ("admob", "reward") gives com.lansania.mobileads.GooglePlayServicesRewardedVideo.
     */
    public static String getClassNameByNetwork(String network, String adType) {
        String prefix = NETWORK_PREFIX.get(network);
        if (prefix == null) {
            prefix = network == null || network.isEmpty() ? "Unknown"
                    : network.substring(0, 1).toUpperCase(Locale.ROOT) + network.substring(1);
        }
        String suffix;
        switch (adType == null ? "" : adType) {
            case "reward":
                suffix = "RewardedVideo";
                break;
            case "interstitial":
                suffix = "Interstitial";
                break;
            case "banner":
                suffix = "Banner";
                break;
            case "native":
                suffix = "Native";
                break;
            default:
                suffix = "Interact";
                break;
        }
        return ADAPTER_PACKAGE + prefix + suffix;
    }
}
