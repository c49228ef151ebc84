/*
 * Keeps the name of a push channel and the registration id it issued. toString quotes both for
 * logging.
 */
package com.ralradex.push.core;

/**
 * A vendor push channel and the registration id it gave this device.
 */
public class JodoPushPlatform {

    /**
     * Both fields are final and set only in the constructor, so an instance never changes.
     */
    private final String platformName;
    private final String regId;

    public JodoPushPlatform(String platformName, String regId) {
        this.platformName = platformName;
        this.regId = regId;
    }

    public String getPlatformName() {
        return platformName;
    }

    public String getRegId() {
        return regId;
    }

    @Override
    public String toString() {
        return "JodoPushPlatform{" +
                "platformName='" + platformName + '\'' +
                ", regId='" + regId + '\'' +
                '}';
    }
}
