/*
 * A read-only value with four fields that are filled only through its Builder; the private
 * constructor leaves Builder as the only way to create one outside the class.
 */
package com.branelin.authcore;

import com.base.IPublic;

/**
 * One third-party account linked to the game account.
 */
public class BranelinSDKThirdPartyAccount implements IPublic {
    private BranelinSDKAccountType type;
    private String id;
    private String nickname;
    private String avatar;

    private BranelinSDKThirdPartyAccount() {
    }

    public BranelinSDKAccountType getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getAvatar() {
        return avatar;
    }

    /**
     * The builder holds a single account from the moment it is created, and build returns that
     * same object rather than a copy. Setters called on the builder after build therefore still
     * change the built account, so use one builder per account.
     */
    public static class Builder {
        private final BranelinSDKThirdPartyAccount account = new BranelinSDKThirdPartyAccount();

        public Builder setType(BranelinSDKAccountType type) {
            account.type = type;
            return this;
        }

        public Builder setId(String id) {
            account.id = id;
            return this;
        }

        public Builder setNickname(String nickname) {
            account.nickname = nickname;
            return this;
        }

        public Builder setAvatar(String avatar) {
            account.avatar = avatar;
            return this;
        }

        public BranelinSDKThirdPartyAccount build() {
            return account;
        }
    }
}
