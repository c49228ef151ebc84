package com.branelin.authcore;

import com.base.IPublic;

/**
 * Account types of the public API. getName() is the account service's type string
 * (AuthAccount.AccountType value); parse maps such a string back, anything else to Unknow.
 */
public enum BranelinSDKAccountType implements IPublic {
    Unknow("UNKNOW"),
    Device("DEVICE"),
    Google("GOOGLE_PLAY_GAME"),
    Facebook("FACEBOOK"),
    WeChat("WECHAT"),
    Mobile("MOBILE"),
    Email("EMAIL"),
    Visitor("TOURIST"),
    Twitter("TWITTER");

    private final String name;

    BranelinSDKAccountType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public static BranelinSDKAccountType parse(String name) {
        for (BranelinSDKAccountType type : values()) {
            if (type.name.equals(name)) {
                return type;
            }
        }
        return Unknow;
    }
}
