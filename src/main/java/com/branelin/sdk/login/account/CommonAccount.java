/*
 * Holds the game account that a login produces and converts it between JSON and objects. Parsing
 * goes through parseServiceInfo, which reads the account id, session token, a required relogin
 * block and the linked third-party accounts; parseLoginServiceInfo then stamps the current time as
 * last login, while parseStoreInfo keeps the stored time. toJsonString writes the form that
 * parseStoreInfo reads back, with relogin nested, whereas getCommonData gives a flat view without
 * the relogin token or expiry. Linked accounts live in a public mutable list that
 * addLinkAccountInfo extends without repeating ids, and the nested classes keep account types as
 * strings that parse to AccountType on each read.
 */
package com.branelin.sdk.login.account;

import com.valderia.core.utils.text.StringUtil;
import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.core.transform.BranelinTransformSourceAction;
import com.branelin.sdk.login.BaseAdditionAccount;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommonAccount implements BranelinTransformSourceAction {

    /**
     * Set only by parseUserVerify; the JSON parsers leave it null and neither JSON output includes
     * it.
     */
    private BranelinSDKAccessToken.UserVerifyResult userVerifyResult;
    /**
     * These defaults remain only on accounts from parseUserVerify; parseServiceInfo overwrites
     * each of these fields, and the public parsers then set lastLoginTime.
     */
    String gameAccountId = "";
    String sessionToken = "";
    boolean new_account = false;
    /**
     * Null only for accounts built by parseUserVerify; every JSON-parsed account has one because
     * the relogin block is required.
     */
    ReloginInfo reloginInfo = null;
    /**
     * 已绑定的账号列表
     */
    public List<LinkAccountInfo> linkAccountInfos = new ArrayList<>();
    /**
     * 最后一次登录的时间
     */
    long lastLoginTime = 0L;
    String login_account = "";
    String password = "";
    int showActiveOK = 0;

    /**
     * Instances come only from the static parse methods.
     */
    private CommonAccount() {

    }

    public BranelinSDKAccessToken.UserVerifyResult getUserVerifyResult() {
        return userVerifyResult;
    }

    /**
     * Flat view: relogin account type and id sit at the top level, the relogin token and expiry
     * are left out, and link_accounts is always present, as an empty array when nothing is linked.
     * This shape differs from toJsonString and parseServiceInfo will not accept it, since it
     * requires a nested relogin object.
     */
    @Override
    public JSONObject getCommonData() {
        JSONObject object = new JSONObject();

        try {
            object.put(Keys.KEY_game_account_id, gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            object.put(Keys.KEY_session_token, sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_last_login_time, lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_new_account, new_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_LOGIN_ACCOUNT, login_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_PASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_SHOW_ACTIVE_OK, showActiveOK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Accounts from parseUserVerify have no relogin info, so these two keys are then absent.
        if (null != reloginInfo) {
            try {
                object.put(Keys.KEY_relogin_account_type, reloginInfo.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                object.put(Keys.KEY_relogin_account_id, reloginInfo.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray array = new JSONArray();
        // An entry whose conversion throws is left out of the array while the others are still
        // written.
        for (LinkAccountInfo info : linkAccountInfos) {
            try {
                array.put(info.getCommonData());
            } catch (Throwable e) {

            }

        }

        try {
            object.put(Keys.KEY_link_accounts, array);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return object;
    }

    @Override
    public Map<String, Object> getComplexData() {
        return null;
    }

    /**
     * Wraps a verification result in an otherwise empty account: ids and tokens are empty strings,
     * reloginInfo is null and the link list is empty.
     */
    public static CommonAccount parseUserVerify(BranelinSDKAccessToken.UserVerifyResult userVerifyResult) {
        CommonAccount account = new CommonAccount();
        account.userVerifyResult = userVerifyResult;
        return account;
    }

    /**
     * 解析本地保存的账号信息
     */
    public static CommonAccount parseStoreInfo(String store_data) {
        // The text is parsed twice: once by parseServiceInfo for the shared fields and again here
        // for last_login_time, which parseServiceInfo does not read. A missing time keeps the
        // default 0.
        CommonAccount account = parseServiceInfo(store_data);

        // Null when the text is not JSON or lacks a required field, and that null is returned
        // unchanged.
        if (null != account) {
            JSONObject obj = null;
            try {
                obj = new JSONObject(store_data);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            if (null != obj) {
                account.lastLoginTime = obj.optLong(Keys.KEY_last_login_time, account.lastLoginTime);
            }
        }

        return account;
    }

    /**
     * 解析登录服务返回的账号信息，并记录当前时间为最后登录时间
     */
    public static CommonAccount parseLoginServiceInfo(String service_data) {
        CommonAccount account = parseServiceInfo(service_data);

        if (null != account) {
            // The login time is the local clock in milliseconds at parse time, not a value taken
            // from the response.
            account.lastLoginTime = System.currentTimeMillis();
        }

        return account;
    }

    /**
     * 解析账号信息，缺少必需字段时返回null
     */
    private static CommonAccount parseServiceInfo(String service_data) {

        // Any failure, whether malformed JSON, a missing game_account_id, session_token or relogin
        // block, a missing relogin field, or a link entry without type or id, makes the whole call
        // return null rather than a partial account.
        JSONObject obj = null;

        try {
            obj = new JSONObject(service_data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != obj) {
            try {
                CommonAccount account = new CommonAccount();
                account.gameAccountId = obj.getString(Keys.KEY_game_account_id);
                account.sessionToken = obj.getString(Keys.KEY_session_token);
                // Optional fields fall back to false, "" and 0 when absent.
                account.new_account = obj.optBoolean(Keys.KEY_new_account);
                account.login_account = obj.optString(Keys.KEY_LOGIN_ACCOUNT);
                account.password = obj.optString(Keys.KEY_PASSWORD);
                account.showActiveOK = obj.optInt(Keys.KEY_SHOW_ACTIVE_OK);

                // getJSONObject throws when the relogin object is absent, so text without it, such
                // as toJsonString output for an account with no reloginInfo, parses to null.
                JSONObject relogin_obj = obj.getJSONObject(Keys.KEY_relogin);

                ReloginInfo reloginInfo = new ReloginInfo();
                reloginInfo.accountType = relogin_obj.getString(Keys.KEY_relogin_account_type);
                reloginInfo.accountId = relogin_obj.getString(Keys.KEY_relogin_account_id);

                // Example: relogin {account_type:"CUSTOM_SVC", account_id:"u42"} makes
                // gameAccountId "u42" whatever game_account_id held; game_account_id must still be
                // present, since it was read with getString above.
                if (BaseAdditionAccount.AccountType.ACCOUNT_TYPE_CUSTOM_SVC.getName().equals(reloginInfo.accountType)) {
                    // 自定义服务账号使用account_id作为game_account_id
                    account.gameAccountId = relogin_obj.getString(Keys.KEY_relogin_account_id);
                }

                reloginInfo.token = relogin_obj.getString(Keys.KEY_relogin_token);
                reloginInfo.expireAt = relogin_obj.getLong(Keys.KEY_relogin_expire_at);

                account.reloginInfo = reloginInfo;

                JSONArray array = obj.optJSONArray(Keys.KEY_link_accounts);
                // link_accounts is optional; a missing or non-array value gives zero iterations
                // and an empty list.
                int length = null == array ? 0 : array.length();
                Object object = null;

                for (int i = 0; i < length; i++) {
                    object = array.get(i);
                    // Elements that are not objects, including JSON null, are skipped without
                    // affecting the rest.
                    if (object == null || !(object instanceof JSONObject)) {
                        continue;
                    }

                    LinkAccountInfo linkAccountInfo = new LinkAccountInfo();
                    linkAccountInfo.type = ((JSONObject) object).getString(Keys.KEY_link_accounts_type);
                    linkAccountInfo.id = ((JSONObject) object).getString(Keys.KEY_link_accounts_id);

                    // Display fields are read from a nested params object when one is present,
                    // otherwise from the entry itself, which is the layout toJsonString writes, so
                    // stored data takes the else branch. Missing values become "".
                    JSONObject param = ((JSONObject) object).optJSONObject("params");
                    if (param != null) {
                        linkAccountInfo.nickName = param.optString(Keys.KEY_link_accounts_nick_name);
                        linkAccountInfo.avatar = param.optString(Keys.KEY_link_accounts_avatar);

                        linkAccountInfo.email = param.optString(Keys.KEY_link_accounts_email);
                    } else {
                        linkAccountInfo.nickName = ((JSONObject) object).optString(Keys.KEY_link_accounts_nick_name);
                        linkAccountInfo.avatar = ((JSONObject) object).optString(Keys.KEY_link_accounts_avatar);

                        linkAccountInfo.email = ((JSONObject) object).optString(Keys.KEY_link_accounts_email);
                    }

                    account.linkAccountInfos.add(linkAccountInfo);
                }

                return account;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    /**
     * Produces the form parseStoreInfo reads back: relogin fields nested under relogin with token
     * and expire_at, plus last_login_time. link_accounts is written only when at least one account
     * is linked, and parsing treats its absence as an empty list.
     */
    public String toJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put(Keys.KEY_game_account_id, gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_session_token, sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_new_account, new_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_LOGIN_ACCOUNT, login_account);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_PASSWORD, password);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_SHOW_ACTIVE_OK, showActiveOK);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            object.put(Keys.KEY_last_login_time, lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (null != reloginInfo) {

            // parseServiceInfo reads these keys only inside this nested object, so writing them
            // flat would make the stored text fail to parse.
            JSONObject relogin_obj = new JSONObject();

            try {
                relogin_obj.put(Keys.KEY_relogin_account_type, reloginInfo.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                relogin_obj.put(Keys.KEY_relogin_account_id, reloginInfo.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                relogin_obj.put(Keys.KEY_relogin_token, reloginInfo.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                relogin_obj.put(Keys.KEY_relogin_expire_at, reloginInfo.expireAt);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                object.put(Keys.KEY_relogin, relogin_obj);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (linkAccountInfos.size() > 0) {
            JSONArray array = new JSONArray();

            JSONObject linkAccount_obj;
            for (LinkAccountInfo linkAccount : linkAccountInfos) {
                linkAccount_obj = new JSONObject();

                try {
                    linkAccount_obj.put(Keys.KEY_link_accounts_type, linkAccount.type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccount_obj.put(Keys.KEY_link_accounts_id, linkAccount.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // 昵称、头像、邮箱放在外层
                try {
                    // With org.json a null nickname, avatar or email adds no key, and on the next
                    // parse optString turns the missing key into "".
                    linkAccount_obj.put(Keys.KEY_link_accounts_nick_name, linkAccount.nickName);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccount_obj.put(Keys.KEY_link_accounts_avatar, linkAccount.avatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccount_obj.put(Keys.KEY_link_accounts_email, linkAccount.email);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                array.put(linkAccount_obj);
            }

            try {
                object.put(Keys.KEY_link_accounts, array);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return object.toString();
    }

    public String getGameAccountId() {
        return gameAccountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public ReloginInfo getReloginInfo() {
        return reloginInfo;
    }

    public List<LinkAccountInfo> getLinkAccountInfos() {
        return linkAccountInfos;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public boolean isNewAccount() {
        return new_account;
    }

    /**
     * Adds an entry built from the account's type name, id, nickname, avatar and email unless an
     * entry with the same id exists; the type is not compared, so the same id under another type
     * still counts as present. A null argument does nothing.
     */
    public void addLinkAccountInfo(BaseAdditionAccount loginParam) {
        if (loginParam == null) {
            return;
        }

        // An id that containsLinkAccountId treats as blank never counts as contained, so such
        // accounts are appended on every call.
        if (!containsLinkAccountId(loginParam.getAccountId())) {
            LinkAccountInfo linkAccountInfo = new LinkAccountInfo();
            linkAccountInfo.type = loginParam.getAccountTypeString();
            linkAccountInfo.id = loginParam.getAccountId();
            linkAccountInfo.nickName = loginParam.getNickName();
            linkAccountInfo.avatar = loginParam.getAvatar();
            linkAccountInfo.email = loginParam.getEmail();
            this.linkAccountInfos.add(linkAccountInfo);
        }
    }

    /**
     * Linear search by exact, case-sensitive id; ids that StringUtil.isBlank rejects give false
     * without scanning.
     */
    public boolean containsLinkAccountId(String id) {

        if (!StringUtil.isBlank(id)) {
            for (LinkAccountInfo account : linkAccountInfos) {
                if (id.equals(account.getId())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Compares names after parsing each stored type string; an entry whose string matches no
     * constant parses to ACCOUNT_TYPE_UNKNOW, so passing that constant matches such entries. A
     * null type gives false.
     */
    public boolean containsLinkAccountType(BaseAdditionAccount.AccountType type) {
        if (type != null) {
            for (LinkAccountInfo account : linkAccountInfos) {
                if (type.getName().equals(account.getType().getName())) {
                    return true;
                }
            }
        }

        return false;
    }

    @Override
    public String toString() {
        return "CommonAccount{" +
                "userVerifyResult=" + userVerifyResult +
                ", gameAccountId='" + gameAccountId + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", new_account=" + new_account +
                ", reloginInfo=" + reloginInfo +
                ", linkAccountInfos=" + linkAccountInfos +
                ", lastLoginTime=" + lastLoginTime +
                ", login_account='" + login_account + '\'' +
                ", showActiveOK='" + showActiveOK + '\'' +
                '}';
    }

    /**
     * Key names shared by the parsers and both serializers; renaming one stops data saved under
     * the old key from being read.
     */
    public static class Keys {
        public static final String KEY_game_account_id = "game_account_id";
        public static final String KEY_session_token = "session_token";
        public static final String KEY_new_account = "new_account";
        public static final String KEY_LOGIN_ACCOUNT = "login_account";
        public static final String KEY_PASSWORD = "password";
        public static final String KEY_SHOW_ACTIVE_OK = "showActiveOK";
        public static final String KEY_last_login_time = "last_login_time";
        public static final String KEY_relogin = "relogin";
        /**
         * parseServiceInfo and toJsonString use the relogin keys inside the nested relogin object,
         * while getCommonData puts type and id at the top level.
         */
        public static final String KEY_relogin_account_type = "account_type";
        public static final String KEY_relogin_account_id = "account_id";
        public static final String KEY_relogin_token = "token";
        public static final String KEY_relogin_expire_at = "expire_at";
        public static final String KEY_link_accounts = "link_accounts";
        public static final String KEY_link_accounts_type = "type";
        public static final String KEY_link_accounts_id = "id";
        public static final String KEY_link_accounts_nick_name = "nickname";
        public static final String KEY_link_accounts_avatar = "avatar";
        public static final String KEY_link_accounts_email = "email";
    }

    /**
     * Credentials for reconnecting: the account type as a raw string, its id, the token, and
     * expireAt copied unchanged from expire_at. Only parseServiceInfo creates instances.
     */
    public static class ReloginInfo {
        String accountType = "";
        String accountId = "";
        String token = "";
        long expireAt = 0L;

        private ReloginInfo() {

        }

        /**
         * Parses the stored string on every call; an unrecognised name yields ACCOUNT_TYPE_UNKNOW,
         * never null.
         */
        public BaseAdditionAccount.AccountType getAccountType() {
            return BaseAdditionAccount.AccountType.parse(this.accountType);
        }

        public String getAccountId() {
            return accountId;
        }

        public String getToken() {
            return token;
        }

        public long getExpireAt() {
            return expireAt;
        }
    }

    /**
     * One linked account. Its type stays a string, so a name that no AccountType constant matches
     * is still written back unchanged by toJsonString.
     */
    public static class LinkAccountInfo implements BranelinTransformSourceAction {
        String type = "";
        String id = "";
        String nickName = "";
        String avatar = "";
        String email = "";

        private LinkAccountInfo() {

        }

        /**
         * The argument order puts id before type, unlike the field order.
         */
        public LinkAccountInfo(String id, String type, String nickName, String avatar, String email) {
            this.id = id;
            this.type = type;
            this.nickName = nickName;
            this.avatar = avatar;
            this.email = email;
        }

        public BaseAdditionAccount.AccountType getType() {
            return BaseAdditionAccount.AccountType.parse(type);
        }

        public String getId() {
            return id;
        }

        public String getNickName() {
            return nickName;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getEmail() {
            return email;
        }

        /**
         * Writes the same five keys toJsonString writes for each link entry; a null value leaves
         * its key out.
         */
        @Override
        public JSONObject getCommonData() {
            JSONObject object = new JSONObject();

            try {
                object.put(Keys.KEY_link_accounts_type, type);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                object.put(Keys.KEY_link_accounts_id, id);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                object.put(Keys.KEY_link_accounts_nick_name, nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                object.put(Keys.KEY_link_accounts_avatar, avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                object.put(Keys.KEY_link_accounts_email, email);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            return object;
        }

        @Override
        public String toString() {
            return "LinkAccountInfo{" +
                    "type='" + type + '\'' +
                    ", id='" + id + '\'' +
                    ", nickName='" + nickName + '\'' +
                    ", avatar='" + avatar + '\'' +
                    '}';
        }

        @Override
        public Map<String, Object> getComplexData() {
            return null;
        }
    }
}
