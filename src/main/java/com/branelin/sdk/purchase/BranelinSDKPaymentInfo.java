/*
 * Carries one payment request's fields, set once through the constructor. Only characterID and
 * region have setters, so they are the only fields that can change afterwards. The price is stored
 * as a long and handed out as text.
 */
package com.branelin.sdk.purchase;

/**
 * One purchase request from the game. The price is kept in the currency's smallest unit. The
 * sdk order id, extra data and level are not set by any caller and stay null.
 */
public class BranelinSDKPaymentInfo {
    private String itemID;
    private String cpOrderID;
    private String sdkOrderID;
    /**
     * The price is held as an integer in the currency's smallest unit, with no fractional part.
     */
    private long price;
    private String currency;
    private String characterID;
    private String serverID;
    private String serverName;
    private String characterName;
    private String region;
    private String cpExtraData;
    private String level;

    public BranelinSDKPaymentInfo(String itemID, String cpOrderID, long price, String currency,
                                  String characterID, String serverID, String serverName, String characterName) {
        this.itemID = itemID;
        this.cpOrderID = cpOrderID;
        this.price = price;
        this.currency = currency;
        this.characterID = characterID;
        this.serverID = serverID;
        this.serverName = serverName;
        this.characterName = characterName;
    }

    public String getItemID() {
        return itemID;
    }

    public String getCpOrderID() {
        return cpOrderID;
    }

    public String getSdkOrderID() {
        return sdkOrderID;
    }

    /**
     * The value is returned as plain decimal text with no decimal point, so 499 becomes "499", not
     * "4.99".
     */
    public String getPrice() {
        return String.valueOf(price);
    }

    public String getCurrency() {
        return currency;
    }

    public String getCharacterID() {
        return characterID;
    }

    /**
     * Only characterID and region can be changed after construction.
     */
    public void setCharacterID(String characterID) {
        this.characterID = characterID;
    }

    public String getServerID() {
        return serverID;
    }

    public String getServerName() {
        return serverName;
    }

    public String getCharacterName() {
        return characterName;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCpExtraData() {
        return cpExtraData;
    }

    public String getLevel() {
        return level;
    }
}
