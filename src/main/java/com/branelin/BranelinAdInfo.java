package com.branelin;

/**
 * Ad description: network, placement and ad unit are set in the constructor. The mediation
 * reporter also gives the eCPM and sets the reward totals and native-ad text afterwards.
 */
public class BranelinAdInfo implements com.base.IPublic {
    private String networkType;
    private String placementId;
    private String adUnitId;
    private String ecpm;
    private String totalRewardIndex;
    private String totalEcpmSum;
    private String nativeAdInfo;
    

    public BranelinAdInfo(String networkType, String placementId, String adUnitId) {
        this.networkType = networkType;
        this.placementId = placementId;
        this.adUnitId = adUnitId;
    }

    public BranelinAdInfo(String networkType, String placementId, String adUnitId, String ecpm) {
        this(networkType, placementId, adUnitId);
        this.ecpm = ecpm;
    }


    /**
     * get this ad's platform id<br />
     * 获取广告的平台 id
     *
     * @return ad's platform id
     */
    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkType() {
        return networkType;
    }

    public String getPlacementId() {
        return placementId;
    }

    public String getNetworkName() {
        return networkType;
    }

    public String getEcpm() {
        return ecpm;
    }

    public String getTotalRewardIndex() {
        return totalRewardIndex;
    }

    public void setTotalRewardIndex(String totalRewardIndex) {
        this.totalRewardIndex = totalRewardIndex;
    }

    public String getTotalEcpmSum() {
        return totalEcpmSum;
    }

    public void setTotalEcpmSum(String totalEcpmSum) {
        this.totalEcpmSum = totalEcpmSum;
    }

    public String getNativeAdInfo() {
        return nativeAdInfo;
    }

    public void setNativeAdInfo(String nativeAdInfo) {
        this.nativeAdInfo = nativeAdInfo;
    }

    @Override
    public String toString() {
        // Produces, for example, "[networkType:a---placementId:b---adUnitId:c]"; null fields print
        // as "null".
        return "["+
                "networkType:" + networkType +
                "---placementId:" + placementId +
                "---adUnitId:" + adUnitId + "]";
    }
}
