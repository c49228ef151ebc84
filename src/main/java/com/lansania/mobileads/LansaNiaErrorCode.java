/*
 * Lists the causes that can end the loading or showing of an ad unit. Each cause has a fixed
 * number and a message.
 */
package com.lansania.mobileads;

/**
 * Why an ad unit could not load or show.
 */
public enum LansaNiaErrorCode {
    NO_FILL(1, "No ad in the waterfall could be loaded."),
    SERVER_ERROR(2, "The ad host gave no ad unit."),
    NETWORK_INVALID_STATE(3, "The ad is not ready to show."),
    NO_ACTIVITY(4, "No activity to show the ad in.");

    private final int code;
    private final String message;

    LansaNiaErrorCode(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    @Override
    public String toString() {
        // Returns the message, not the constant name, so putting a code into a string gives its
        // sentence.
        return message;
    }
}
