/*
 * Holds the values of one waterfall placement, filled in through Builder and then read by the ad
 * screens and reports. Builder writes straight into a single instance, and build returns that same
 * instance. The list and map setters copy their input, so later changes to the caller's
 * collections do not reach the response.
 */
package com.lansania.network;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One waterfall entry of an ad unit: the network, the adapter class and its data, the creative
 * urls and the price. Serializable, so it travels in an Intent extra to the ad screens.
 */
public class AdResponse implements Serializable {
    private String adUnitId;
    private String adType;
    private String gameEntry;
    private String networkType;
    private String subNetworkType;
    private String subPlacementId;
    private String customEventClassName;
    private HashMap<String, String> serverExtras = new HashMap<>();
    private String url;
    private String pictureUrl;
    private String clickTrackingUrl;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<String> videoUrls = new ArrayList<>();
    private String placementPrice;
    private String totalRewardIndex;
    private String totalEcpmSum;
    /**
     * Boxed, so the value is null until setDimensions is called; AdViewController passes 0 when
     * the placement gives no size.
     */
    private Integer width;
    private Integer height;

    public String getAdUnitId() {
        return adUnitId;
    }

    /**
     * Returns the same value as getAdUnitId under a second name.
     */
    public String getmAdUnitId() {
        return adUnitId;
    }

    public String getAdType() {
        return adType;
    }

    public String getGameEntry() {
        return gameEntry;
    }

    public String getNetworkType() {
        return networkType;
    }

    // Set only by mediation networks (max, mmediation), which this SDK does not render.
    public String getSubNetworkType() {
        return subNetworkType;
    }

    public String getSubPlacementId() {
        return subPlacementId;
    }

    public String getCustomEventClassName() {
        return customEventClassName;
    }

    public Map<String, String> getServerExtras() {
        return serverExtras;
    }

    public String getUrl() {
        return url;
    }

    /**
     * Returns the first video url, or null when the list is empty.
     */
    public String getVideoUrl() {
        return videoUrls.isEmpty() ? null : videoUrls.get(0);
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    /**
     * The only setter outside Builder; the interstitial sets it to the image it loaded.
     */
    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getClickTrackingUrl() {
        return clickTrackingUrl;
    }

    /**
     * Returns the internal list itself, so callers who change it change this response.
     */
    public List<String> getImage_urls() {
        return imageUrls;
    }

    public List<String> getVideo_urls() {
        return videoUrls;
    }

    public String getPlacementPrice() {
        return placementPrice;
    }

    public String getTotalRewardIndex() {
        return totalRewardIndex;
    }

    public String getTotalEcpmSum() {
        return totalEcpmSum;
    }

    public Integer getWidth() {
        return width;
    }

    public Integer getHeight() {
        return height;
    }

    public static class Builder {
        /**
         * Every setter writes into this one instance and build hands it out, so setter calls made
         * after build still change the built response.
         */
        private final AdResponse response = new AdResponse();

        public Builder setNetworkType(String networkType) {
            response.networkType = networkType;
            return this;
        }

        public Builder setAdType(String adType) {
            response.adType = adType;
            return this;
        }

        public Builder setAdUnitId(String adUnitId) {
            response.adUnitId = adUnitId;
            return this;
        }

        public Builder setCustomEventClassName(String customEventClassName) {
            response.customEventClassName = customEventClassName;
            return this;
        }

        public Builder setServerExtras(Map<String, String> serverExtras) {
            // Copying into a HashMap keeps the field Serializable whatever Map type is passed in;
            // a null map throws NullPointerException.
            response.serverExtras = new HashMap<>(serverExtras);
            return this;
        }

        public Builder setWebUrl(String webUrl) {
            response.url = webUrl;
            return this;
        }

        public Builder setClickTrackingUrl(String clickTrackingUrl) {
            response.clickTrackingUrl = clickTrackingUrl;
            return this;
        }

        public Builder setVideoUrls(List<String> videoUrls) {
            // A null argument becomes an empty list, so getVideoUrl never reads a null list.
            response.videoUrls = videoUrls == null ? new ArrayList<String>() : new ArrayList<>(videoUrls);
            return this;
        }

        public Builder setImageUrls(List<String> imageUrls) {
            response.imageUrls = imageUrls == null ? new ArrayList<String>() : new ArrayList<>(imageUrls);
            return this;
        }

        public Builder setPlacementPrice(String placementPrice) {
            response.placementPrice = placementPrice;
            return this;
        }

        public Builder setGameEntry(String gameEntry) {
            response.gameEntry = gameEntry;
            return this;
        }

        public Builder setDimensions(int width, int height) {
            // The int arguments are autoboxed, so once this has been called both fields are
            // non-null.
            response.width = width;
            response.height = height;
            return this;
        }

        public AdResponse build() {
            return response;
        }
    }
}
