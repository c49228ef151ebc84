package com.branelin;

/**
 * Read-only ad description: fields are set once in the constructor and only exposed through
 * getters.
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

    public String getTotalEcpmSum() {
        return totalEcpmSum;
    }

    public String getNativeAdInfo() {
        return nativeAdInfo;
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
