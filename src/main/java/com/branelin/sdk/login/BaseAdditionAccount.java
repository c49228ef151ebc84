/*
 * Defines the contract for one login credential source, whether a third-party account, phone,
 * email, device or guest, that the login flow turns into request parameters. Subclasses must
 * supply an id, an AccountType, a token of their chosen type, the JSON login parameters and a
 * nickname; avatar, email and authorization type have fallbacks. Each instance also carries values
 * that callers set before login: a force-link flag, a user-verify flag and a verification code.
 * AccountType is a closed set of named constants, and its parse maps a stored name string back to
 * the matching constant by scanning the class's public fields.
 */
package com.branelin.sdk.login;

import java.lang.reflect.Field;

import org.json.JSONObject;

/**
 * AccountToken is a type parameter, not a concrete class; each subclass chooses what
 * getAccountToken returns.
 */
public abstract class BaseAdditionAccount<AccountToken> implements SdkLoginInfo {
    // 授权类型名
    public static class AuthType {
        /**
         * Code compares the string values, and several differ from the constant names:
         * VISITOR_AUTH holds "TOURIST_AUTH" and AUTH_TYPE_DEFAULT holds "DEVICE_AUTH".
         */
        public static final String CUSTOM_SVC_AUTH = "CUSTOM_SVC_AUTH"; // 自定义授权
        public static final String LOGIN_NAME_PASSWD_AUTH = "LOGIN_NAME_PASSWD_AUTH"; // 登录名密码授权
        public static final String TWITTER_AUTH = "TWITTER_AUTH"; // Twitter 授权
        public static final String FACEBOOK_AUTH = "FACEBOOK_AUTH"; // FaceBook 授权
        public static final String WECHAT_AUTH = "WECHAT_AUTH"; // WeChat 授权
        public static final String AUTH_TYPE_PLAY_GAMES_ID_TOKEN = "PLAY_GAMES_ID_TOKEN"; // granttype = PLAY_GAMES_ID_TOKEN
        public static final String AUTH_TYPE_PLAY_OAUTH_2 = "OAUTH_2"; // granttype = OAUTH_2
        public static final String AUTH_TYPE_GOOGLE_PLAY_GAMES_AUTH = "GOOGLE_PLAY_GAMES_AUTH";// google play game授权
        public static final String ACCOUNT_PASSWORD_AUTH = "ACCOUNT_PASSWD_AUTH"; // 普通登录名/密码授权
        public static final String MOBILE_PASSWORD_AUTH = "MOBILE_PASSWORD_AUTH"; // 手机号+密码授权
        public static final String MOBILE_AUTH = "MOBILE_AUTH"; // 手机号+验证码授权
        public static final String EMAIL_PASSWORD_AUTH = "EMAIL_PASSWORD_AUTH"; // 邮箱号+密码授权
        public static final String EMAIL_CODE_AUTH = "EMAIL_CODE_AUTH"; // 邮箱号+验证码授权
        public static final String VISITOR_AUTH = "TOURIST_AUTH";// guest授权
        public static final String AUTH_TYPE_DEFAULT = "DEVICE_AUTH";// 设备授权
        public static final String AUTH_TYPE_RELOGIN_TOKEN = "RELOGIN_AUTH";// 重连授权
        public static final String OPPO_NET_AUTH = "OPPO_NET_AUTH";// OPPO授权
        public static final String VIVO_NET_AUTH = "VIVO_NET_AUTH";// VIVO授权
        public static final String ACCOUNT_HUAWEI_AUTH = "HUAWEI_AUTH";// 华为账号授权
        public static final String MOBILE_ONE_CLICK_AUTH = "MOBILE_ONE_CLICK_AUTH";// 一键登录授权
    }

    // ***************************************************BEGIN 必选实现**************************************************
    @Override
    public abstract String getAccountId(); // 获取各个类型账号的标识

    @Override
    public abstract AccountType getAccountType(); // 账号类型,各类型账号，如:微信/twitter/google play game等

    public abstract AccountToken getAccountToken(); // 获取访问token

    @Override
    public abstract JSONObject getLoginParams();// 登录所需的参数

    public abstract String getNickName();// 获取昵称
    // ***************************************************END 必选实现****************************************************

    // ***************************************************BEGIN 可选实现**************************************************
    @Override
    public String getAuthorizeType() { // 获取授权类型 参考AuthType
        // Subclasses that authorize any other way must override this; without an override every
        // account reports DEVICE_AUTH.
        return AuthType.AUTH_TYPE_DEFAULT;
    }

    public String getAvatar() {// 获取头像地址
        // A null avatar or email is copied as is into a link entry by
        // CommonAccount.addLinkAccountInfo.
        return null;
    }

    public String getEmail() {// 获取email
        return null;
    }

    /**
     * Never returns null: a subclass whose getAccountType returns null is reported under the name
     * of ACCOUNT_TYPE_UNKNOW. CommonAccount stores this string as a linked account's type and
     * later feeds it back to AccountType.parse.
     */
    public String getAccountTypeString() {
        AccountType type = getAccountType();
        return null == type ? AccountType.ACCOUNT_TYPE_UNKNOW.getName() : type.getName();
    }
    // ***************************************************END 可选实现****************************************************

    // ***************************************************BEGIN 内部字段**************************************************
    /**
     * 内部字段，用于控制是否强制绑定账号
     */
    private boolean forceLink = false;

    /**
     * 内部字段，用于控制是否进行用户验证
     */
    private boolean userVerify;


    /**
     * 内部字段，记录email, or phone的验证码
     */
    private String authCode;

    /**
     * authCode starts null and changes only through setAuthCode; forceLink and userVerify both
     * start false.
     */
    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    public boolean isForceLink() {
        return forceLink;
    }

    public void setForceLink(boolean forceLink) {
        this.forceLink = forceLink;
    }


    public boolean isUserVerify() {
        return userVerify;
    }

    public void setUserVerify(boolean userVerify) {
        this.userVerify = userVerify;
    }
    // ***************************************************END 内部字段****************************************************

    // ***************************************************BEGIN 账号类型**************************************************
    public static class AccountType {
        /**
         * Each constant's name is the string kept in account JSON, and parse finds a constant by
         * it, so names must stay distinct for the lookup to return a single match.
         */
        public static final AccountType ACCOUNT_TYPE_GOOGLE = new AccountType("GOOGLE_PLAY_GAME");
        public static final AccountType ACCOUNT_TYPE_DEVICE = new AccountType("DEVICE"); // 设备ID
        public static final AccountType ACCOUNT_TYPE_UNKNOW = new AccountType("UNKNOW"); // 未知账号
        public static final AccountType ACCOUNT_TYPE_OPPO_NET = new AccountType("OPPO_NET"); // OPPO
        public static final AccountType ACCOUNT_TYPE_VIVO_NET = new AccountType("VIVO_NET"); // VIVO
        public static final AccountType ACCOUNT_TYPE_WECHAT = new AccountType("WECHAT"); // 微信
        public static final AccountType ACCOUNT_TYPE_FACEBOOK = new AccountType("FACEBOOK"); // facebook
        public static final AccountType ACCOUNT_TYPE_TWITTER = new AccountType("TWITTER"); // Twitter
        public static final AccountType ACCOUNT_TYPE_MOBILE = new AccountType("MOBILE"); // 手机号
        public static final AccountType ACCOUNT_TYPE_EMAIL = new AccountType("EMAIL"); // 邮箱
        public static final AccountType ACCOUNT_TYPE_VISITOR = new AccountType("TOURIST"); // 游客
        public static final AccountType ACCOUNT_TYPE_CUSTOM_SVC = new AccountType("CUSTOM_SVC"); // 自定义服务器
        public static final AccountType ACCOUNT_TYPE_ACCOUNT = new AccountType("ACCOUNT");
        public static final AccountType ACCOUNT_TYPE_HMS = new AccountType("HUAWEI");

        /**
         * Package-private, so getFields in parse does not see it.
         */
        String name = null;

        /**
         * The private constructor makes the public constants the only instances, which is why
         * isValidateAccountType can compare by identity.
         */
        private AccountType(String accountTypeName) {
            this.name = accountTypeName;
        }

        /**
         * Scans the public fields of this class, keeps those typed AccountType, reads each static
         * value with get(null) and returns the one whose name equals accountName. A null or
         * unmatched name gives ACCOUNT_TYPE_UNKNOW, never null; for example "WECHAT" gives
         * ACCOUNT_TYPE_WECHAT while "wechat" gives ACCOUNT_TYPE_UNKNOW, since the match is
         * case-sensitive.
         */
        public static AccountType parse(String accountName) {
            AccountType retType = ACCOUNT_TYPE_UNKNOW;

            Field[] fields = AccountType.class.getFields();

            if (fields != null) {
                for (Field field : fields) {
                    Object filedObject = null;
                    try {
                        if (field.getType() == AccountType.class) {
                            filedObject = field.get(null);
                            if (filedObject != null) {
                                AccountType type = (AccountType) filedObject;
                                if (type.getName().equals(accountName)) {
                                    retType = type;
                                    break;
                                }
                            }
                        }
                    } catch (IllegalAccessException e) {
                        // An access failure only skips that field; the scan goes on with the rest.
                        e.printStackTrace();
                    }
                }
            }

            return retType;
        }

        public String getName() {
            return name;
        }

        /**
         * False for null and for ACCOUNT_TYPE_UNKNOW, which is also what parse returns for names
         * it does not know.
         */
        public static boolean isValidateAccountType(AccountType type) {
            return type != null && ACCOUNT_TYPE_UNKNOW != type;
        }

        @Override
        public String toString() {
            return getName();
        }
    }
    // ***************************************************END 账号类型****************************************************
}
