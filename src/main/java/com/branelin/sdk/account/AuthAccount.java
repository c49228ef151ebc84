/*
 * Base for provider-specific accounts, each exposing an id, an account type, a token of a
 * provider-chosen type, a nickname and a JSON form. Account types are a closed set of
 * string-valued constants that fromValue finds by reflection, so any public AccountType constant
 * added to the class is recognised without further changes. Authentication kinds are plain string
 * constants, and getAuthType returns DEVICE_AUTH unless a subclass overrides it.
 */
package com.branelin.sdk.account;

import java.lang.reflect.Field;

import org.json.JSONObject;

public abstract class AuthAccount<AccountToken> implements AccountInfo {
    /**
     * 认证类型
     */
    @Override
    public String getAuthType(){
        return AuthTypes.DEVICE_AUTH;
    }

    @Override
    public abstract String getAccountId();
    @Override
    public abstract AccountType getAccountType();
    public abstract AccountToken getToken();
    public abstract String getNickname();
    /**
     * Returns an empty string rather than null, so CommonAccount.addLinkAccount stores a non-null
     * avatar for providers that do not override this.
     */
    public String getAvatar(){
        return "";
    }

    @Override
    public abstract JSONObject toJson();

    public String getTypeName() {
        AccountType at= getAccountType();
        // A null account type is reported as UNKNOWN, whose value is "UNKNOW", so this returns a
        // constant's value rather than null.
        if(at==null) at=AccountType.UNKNOWN;
        return at.getValue();
    }

    /**
     * 账户类型
    */
    public static class AccountType{
        public static final AccountType GOOGLE_PLAY_GAME = new AccountType("GOOGLE_PLAY_GAME"); //谷歌玩家账号
        public static final AccountType DEVICE = new AccountType("DEVICE"); //设备登录
        public static final AccountType UNKNOWN = new AccountType("UNKNOW"); //未知
        public static final AccountType OPPO_NET = new AccountType("OPPO_NET"); //OPPO联网登录
        public static final AccountType VIVO_NET = new AccountType("VIVO_NET"); //VIVO联网登录
        public static final AccountType WECHAT = new AccountType("WECHAT"); //Wechat登录
        public static final AccountType FACEBOOK = new AccountType("FACEBOOK"); //facebook登录
        public static final AccountType TWITTER = new AccountType("TWITTER"); //twitter登录
        public static final AccountType MOBILE = new AccountType("MOBILE"); //手机号登录
        public static final AccountType EMAIL =new AccountType("EMAIL"); //邮箱登录
        public static final AccountType TOURIST = new AccountType("TOURIST"); //游客账号
        public static final AccountType CUSTOM_SVC = new AccountType("CUSTOM_SVC"); //自主渠道登录

        /**
         * Set once by the private constructor. The constants above are the only instances, which
         * is why isValid can compare references.
         */
        String value = null;

        private  AccountType(String value){
            this.value = value;
        }

        /**
         * Scans every public field of AccountType by reflection, keeps those whose type is
         * AccountType, and returns the first whose value equals the argument. For example, "EMAIL"
         * yields EMAIL, while null or any unmatched text yields UNKNOWN, and so does "UNKNOWN"
         * because the constant's value is "UNKNOW".
         */
        public static AccountType fromValue(String accountType){
            Field[] fields = AccountType.class.getFields();
            if(fields!=null){
                for(Field field: fields){
                    try {
                        if (field.getType() == AccountType.class) {
                            // field.get(null) works here because the matching fields are static.
                            // An access failure is printed and that field is skipped.
                            AccountType bt = (AccountType) field.get(null);
                            if (bt != null && bt.getValue().equals(accountType)) {
                                return bt;
                            }
                        }
                    }catch (IllegalAccessException e){
                        e.printStackTrace();
                    }
                }
            }
            return AccountType.UNKNOWN;
        }

        @Override
        public String toString() {
            return getValue();
        }

        public String getValue() {
            return this.value;
        }

        /**
         * Compares references against UNKNOWN. A type obtained from fromValue is therefore valid
         * exactly when its string matched a constant other than UNKNOW.
         */
        public static boolean isValid(AccountType type) {
            return type!=null && AccountType.UNKNOWN != type;
        }
    }

    /**
     * Plain String constants naming how an account was authenticated, with no lookup helper or
     * fallback like the one AccountType has.
     */
    public static class AuthTypes{
        public static final String DEVICE_AUTH = "DEVICE_AUTH"; //设备游客登录验证
        public static final String RELOGIN_AUTH = "RELOGIN_AUTH"; //token 重新登录验证
        public static final String PLAY_GAMES_ID_TOKEN = "PLAY_GAMES_ID_TOKEN";
        public static final String OAUTH_2 = "OAUTH_2"; //3rd OAUTH2验证
        public static final String GOOGLE_PLAY_GAMES_AUTH = "GOOGLE_PLAY_GAMES_AUTH"; //GOOGLE_PLAY_GAMES信息验证
        public static final String OPPO_NET_AUTH = "OPPO_NET_AUTH"; //OPPO游戏联网信息信息验证
        public static final String VIVO_NET_AUTH = "VIVO_NET_AUTH"; //VIVO游戏联网信息信息验证
        public static final String WECHAT_AUTH = "WECHAT_AUTH"; //微信游戏联网信息信息验证
        public static final String FACEBOOK_AUTH = "FACEBOOK_AUTH"; //facebook游戏联网信息信息验证
        public static final String TWITTER_AUTH = "TWITTER_AUTH"; //twitter游戏联网信息信息验证
        public static final String MOBILE_AUTH = "MOBILE_AUTH"; //手机游戏联网信息信息验证
        public static final String MOBILE_PASSWORD_AUTH = "MOBILE_PASSWORD_AUTH"; //手机游戏联网信息信息验证, 密码登录
        public static final String MOBILE_ONE_CLICK_AUTH = "MOBILE_ONE_CLICK_AUTH"; //手机游戏联网信息信息验证, 一键登录
        public static final String EMAIL_CODE_AUTH = "EMAIL_CODE_AUTH"; //邮箱游戏联网信息信息验证
        public static final String EMAIL_PASSWORD_AUTH = "EMAIL_PASSWORD_AUTH"; //邮箱游戏联网信息信息验证, 密码登录
        public static final String TOURIST_AUTH = "TOURIST_AUTH"; // 游客登录
        public static final String CUSTOM_SVC_AUTH = "CUSTOM_SVC_AUTH"; // 自主渠道登录
    }
}
