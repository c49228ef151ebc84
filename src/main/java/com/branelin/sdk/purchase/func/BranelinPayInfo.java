package com.branelin.sdk.purchase.func;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What a pay channel needs for one order: the store item id, the SDK order id, the payload of the
 * chosen payment method, the price (as text, in the currency's smallest unit), the currency and the
 * region. It travels to the pay activities as the "payInfo" extra.
 */
public class BranelinPayInfo implements Parcelable {
    private String itemId;
    private String sdkOrderId;
    private String payload;
    private String price;
    private String currency;
    private String region;

    public BranelinPayInfo(String itemId, String sdkOrderId, String payload, String price, String currency, String region) {
        this.itemId = itemId;
        this.sdkOrderId = sdkOrderId;
        this.payload = payload;
        this.price = price;
        this.currency = currency;
        this.region = region;
    }

    protected BranelinPayInfo(Parcel in) {
        itemId = in.readString();
        sdkOrderId = in.readString();
        payload = in.readString();
        price = in.readString();
        currency = in.readString();
        region = in.readString();
    }

    public String getItemId() {
        return itemId;
    }

    public String getSdkOrderId() {
        return sdkOrderId;
    }

    public String getOrderId() {
        return sdkOrderId;
    }

    public String getExtra() {
        return payload;
    }

    public String getPayLoad() {
        return payload;
    }

    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    public String getRegion() {
        return region;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(itemId);
        dest.writeString(sdkOrderId);
        dest.writeString(payload);
        dest.writeString(price);
        dest.writeString(currency);
        dest.writeString(region);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<BranelinPayInfo> CREATOR = new Creator<BranelinPayInfo>() {
        @Override
        public BranelinPayInfo createFromParcel(Parcel in) {
            return new BranelinPayInfo(in);
        }

        @Override
        public BranelinPayInfo[] newArray(int size) {
            return new BranelinPayInfo[size];
        }
    };

    @Override
    public String toString() {
        return "BranelinPayInfo{itemId=" + itemId + ", sdkOrderId=" + sdkOrderId + ", price=" + price + " " + currency + "}";
    }
}
