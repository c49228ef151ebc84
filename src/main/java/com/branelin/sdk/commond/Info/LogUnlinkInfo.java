/*
 * Records which account type a link or unlink action concerns, together with an unlink flag and a
 * context. getType returns the constant's string, or "UNKNOW" when no type was given, which is the
 * same text as AccountType.UNKNOW.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

import com.base.IPublic;
import com.branelin.sdk.task.TaskStartInfo;

public class LogUnlinkInfo extends TaskStartInfo implements IPublic {
    private AccountType type;
    private boolean unLink;

    public LogUnlinkInfo(Context view, AccountType type, boolean unLink) {
        super(view);
        this.type = type;
        this.unLink = unLink;
    }


    public String getType() {
        if (type != null) {
            return type.getType();
        }
        return "UNKNOW";
    }

    public boolean isUnLink() {
        return unLink;
    }


    /**
     * Each constant's string is identical to its own name, so getType gives the same text as
     * name() would.
     */
    public enum AccountType implements IPublic {

        GOOGLE_PLAY_GAME("GOOGLE_PLAY_GAME"),
        DEVICE("DEVICE"),
        UNKNOW("UNKNOW"),
        OPPO_NET("OPPO_NET"),
        VIVO_NET("VIVO_NET"),
        WECHAT("WECHAT"),
        FACEBOOK("FACEBOOK"),
        TWITTER("TWITTER"),
        MOBILE("MOBILE"),
        EMAIL("EMAIL"),
        TOURIST("TOURIST"),
        CUSTOM_SVC("CUSTOM_SVC");
        private String type;

        AccountType(String type) {
            this.type = type;
        }

        public String getType() {
            return type;
        }
    }

}
