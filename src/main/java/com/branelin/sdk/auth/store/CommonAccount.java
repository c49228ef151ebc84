/*
 * Models one game account as returned by login and kept by AccountStore. It holds a game account
 * id, a session token, relogin data (provider type, provider id, token, expiry) and a list of
 * linked provider accounts. parseAccount is the shared strict reader: parseLoginAccount stamps the
 * current time on a server response, while fromJson restores the stored time. toJsonString writes
 * the stored form that fromJson reads back. getJson writes a smaller DataResult form that carries
 * the provider type at the top level instead of the relogin object.
 */
package com.branelin.sdk.auth.store;

import com.base.util.StringUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.branelin.core.callback.DataResult;
import com.branelin.sdk.account.AuthAccount;

public class CommonAccount implements DataResult {
    /**
     * Key names shared by the stored form, the getJson form and the parser, so renaming one
     * changes both what is written and what is read.
     */
    private static class JsonKeys {
        public static final String GAME_ACCOUNT_ID = "game_account_id";
        public static final String SESSION_TOKEN = "session_token";
        public static final String RELOGIN = "relogin";
        public static final String ACCOUNT_TYPE = "account_type";
        public static final String ACCOUNT_ID = "account_id";
        public static final String TOKEN = "token";
        public static final String EXPIRE_AT = "expire_at";
        public static final String LINK_ACCOUNTS = "link_accounts";
        public static final String TYPE = "type";
        public static final String ID = "id";
        public static final String NICKNAME = "nickname";
        public static final String AVATAR = "avatar";
        public static final String LAST_LOGIN_TIME = "last_login_time";
        public static final String NEW_ACCOUNT = "new_account";
    }


    /**
     * Fields start as empty strings and zero and are filled only by parseAccount. The type is kept
     * as text and converted through AccountType.fromValue on each call, so unknown text reads as
     * UNKNOWN.
     */
    public static class ReloginInfo {
        String accountType;
        String accountId;
        String token;
        /**
         * Copied from expire_at as a long. Nothing here interprets its unit.
         */
        long expireAt;

        private ReloginInfo() {
            accountType = "";
            accountId = "";
            token = "";
            expireAt = 0;
        }

        public String getAccountId() {
            return accountId;
        }

        public AuthAccount.AccountType getAccountType() {
            return AuthAccount.AccountType.fromValue(accountType);
        }

        public long getExpireAt() {
            return expireAt;
        }

        public String getToken() {
            return token;
        }
    }

    /**
     * A provider account linked to this game account. Instances come only from parseAccount and
     * addLinkAccount.
     */
    public static class LinkAccount implements DataResult{
        String type;
        String id;
        String nickname;
        String avatar;

        private LinkAccount() {
            type = "";
            id = "";
            nickname = "";
            avatar = "";
        }

        @Override
        public Map<String, Object> getParams() {
            return null;
        }

        /**
         * Flat form with type, id, nickname and avatar at the top level. Each put has its own try,
         * so one failing key does not drop the others.
         */
        @Override
        public JSONObject getJson() {
            JSONObject data =  new JSONObject();

            try {
                data.put(JsonKeys.TYPE, this.type);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(JsonKeys.ID, this.id);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(JsonKeys.NICKNAME, this.nickname);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                data.put(JsonKeys.AVATAR, this.avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return data;
        }

        public String getAvatar() {
            return avatar;
        }

        public String getId() {
            return id;
        }

        public String getNickname() {
            return nickname;
        }

        public AuthAccount.AccountType getAccountType() {
            return AuthAccount.AccountType.fromValue(type);
        }
    }

    String gameAccountId;
    String sessionToken;
    ReloginInfo reloginInfo;
    boolean newAccount;

    /**
     * The constructor sets this to an empty list, so it is not null for instances made here.
     * getLinkAccounts returns this same list.
     */
    public List<LinkAccount> linkAccounts;

    /**
     * Returns null when the text is not JSON or any required key is missing. The required keys are
     * game_account_id, session_token, a relogin object with account_type, account_id, token and
     * expire_at, and a link_accounts array. new_account is optional and defaults to false.
     * lastLoginTime stays 0 for the callers to set.
     */
    private static CommonAccount parseAccount(String accountJson){
        JSONObject accountInfoJson = null;
        try {
            accountInfoJson = new JSONObject(accountJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(accountInfoJson!=null){
            try {
                CommonAccount accountInfo = new CommonAccount();

                accountInfo.gameAccountId = accountInfoJson.getString(JsonKeys.GAME_ACCOUNT_ID);
                accountInfo.sessionToken = accountInfoJson.getString(JsonKeys.SESSION_TOKEN);
                accountInfo.newAccount = accountInfoJson.optBoolean(JsonKeys.NEW_ACCOUNT);

                // A record that toJsonString wrote with no reloginInfo has no relogin key, so it
                // fails here and the whole parse returns null.
                JSONObject reloginInfoJson = accountInfoJson.getJSONObject(JsonKeys.RELOGIN);
                ReloginInfo reloginInfo = new ReloginInfo();
                reloginInfo.accountType = reloginInfoJson.getString(JsonKeys.ACCOUNT_TYPE);
                reloginInfo.accountId = reloginInfoJson.getString(JsonKeys.ACCOUNT_ID);
                // For CUSTOM_SVC accounts the game account id is replaced by the relogin account
                // id, which also becomes the AccountStore key. For example, type CUSTOM_SVC with
                // account_id "c1" gives getGameAccountId() = "c1" whatever game_account_id held.
                if(AuthAccount.AccountType.CUSTOM_SVC.getValue().equals(reloginInfo.accountType)){
                    accountInfo.gameAccountId = reloginInfoJson.getString(JsonKeys.ACCOUNT_ID);
                }
                reloginInfo.token = reloginInfoJson.getString(JsonKeys.TOKEN);
                reloginInfo.expireAt = reloginInfoJson.getLong(JsonKeys.EXPIRE_AT);

                accountInfo.reloginInfo = reloginInfo;

                JSONArray linkAccountsJson = accountInfoJson.getJSONArray(JsonKeys.LINK_ACCOUNTS);
                int len = 0 ;
                len = linkAccountsJson.length();
                for(int i=0; i<len; i++){
                    // Array elements that are not objects are skipped. An object missing type or
                    // id throws, which discards the whole account.
                    Object linkAccountJson = linkAccountsJson.get(i);
                    if(linkAccountJson!=null && linkAccountJson instanceof JSONObject) {
                        LinkAccount linkAccount = new LinkAccount();
                        linkAccount.type = ((JSONObject)linkAccountJson).getString(JsonKeys.TYPE);
                        linkAccount.id = ((JSONObject)linkAccountJson).getString(JsonKeys.ID);
                        // Nickname and avatar come from a nested params object when present,
                        // otherwise from the element itself. optString gives an empty string for
                        // an absent key.
                        JSONObject linkParamsJson = ((JSONObject)linkAccountJson).optJSONObject("params");
                        if(linkParamsJson!=null) {
                            linkAccount.nickname = linkParamsJson.optString(JsonKeys.NICKNAME);
                            linkAccount.avatar = linkParamsJson.optString(JsonKeys.AVATAR);
                        }else{
                            linkAccount.nickname = ((JSONObject)linkAccountJson).optString(JsonKeys.NICKNAME);
                            linkAccount.avatar = ((JSONObject)linkAccountJson).optString(JsonKeys.AVATAR);
                        }
                        accountInfo.linkAccounts.add(linkAccount);
                    }
                }
                return accountInfo;
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Parses the same text a second time to read last_login_time, keeping 0 when the key is
     * absent. Returns null under the same conditions as parseAccount.
     */
    public static CommonAccount fromJson(String accountJson) {
        CommonAccount accountInfo = parseAccount(accountJson);
        if(accountInfo!=null) {
            JSONObject accountInfoJson = null;
            try {
                accountInfoJson = new JSONObject(accountJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if (accountInfoJson != null) {
                accountInfo.lastLoginTime = accountInfoJson.optLong(JsonKeys.LAST_LOGIN_TIME, accountInfo.lastLoginTime);
            }
        }
        return accountInfo;
    }

    /**
     * Appends a link built from the provider account unless one with the same id exists. A blank
     * id never matches, so such an account is appended on every call. The type is stored through
     * getTypeName, so a null account type is stored as UNKNOW.
     */
    public void addLinkAccount(AuthAccount account) {
        if(account==null) return ;
        String accountId = account.getAccountId();
        boolean find = hasLinkedAccountId(accountId);
        if(!find){
            LinkAccount linkAccount = new LinkAccount();
            linkAccount.type = account.getTypeName();
            linkAccount.id = account.getAccountId();
            linkAccount.nickname = account.getNickname();
            linkAccount.avatar = account.getAvatar();
            linkAccounts.add(linkAccount);
        }
    }



    @Override
    public Map<String, Object> getParams() {
        return null;
    }

    /**
     * Unlike toJsonString, this leaves out the relogin token, id and expiry, puts only
     * account_type at the top level, and builds links through LinkAccount.getJson. A link that
     * throws is silently left out.
     */
    @Override
    public JSONObject getJson() {
        JSONObject data = new JSONObject();
        try {
            data.put(JsonKeys.GAME_ACCOUNT_ID, this.gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(JsonKeys.SESSION_TOKEN, this.sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(JsonKeys.LAST_LOGIN_TIME, this.lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            data.put(JsonKeys.NEW_ACCOUNT, this.newAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if (this.reloginInfo != null) {
            try {
                data.put(JsonKeys.ACCOUNT_TYPE, this.reloginInfo.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        JSONArray linkAccountsJson = new JSONArray();
        for (LinkAccount abi : linkAccounts){
            JSONObject linkAccountJson = null;
            try {
                linkAccountJson = abi.getJson();
                linkAccountsJson.put(linkAccountJson);
            }catch(Throwable ex){}

        }
        try {
            data.put(JsonKeys.LINK_ACCOUNTS, linkAccountsJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return data;
    }

    /**
     * Private, so instances come only from parseAccount, reached through fromJson or
     * parseLoginAccount.
     */
    private CommonAccount() {
        this.gameAccountId = "";
        this.sessionToken = "";
        this.reloginInfo = null;
        this.newAccount = false;
        this.linkAccounts = new ArrayList<>();
        lastLoginTime = 0;
    }

    public List<LinkAccount> getLinkAccounts() {
        return linkAccounts;
    }

    public ReloginInfo getReloginInfo() {
        return reloginInfo;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    /**
     * Stored form. relogin is written only when reloginInfo is set, and link_accounts is always
     * written, possibly as an empty array.
     */
    public String toJsonString() {
        // Each field is put in its own try, so one failure does not drop the rest.
        // AccountStore.save stores this string as the value for the account's key.
        JSONObject accountInfoJson = new JSONObject();
        try {
            accountInfoJson.put(JsonKeys.GAME_ACCOUNT_ID, gameAccountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            accountInfoJson.put(JsonKeys.SESSION_TOKEN, sessionToken);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            accountInfoJson.put(JsonKeys.NEW_ACCOUNT, newAccount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        try {
            accountInfoJson.put(JsonKeys.LAST_LOGIN_TIME, lastLoginTime);
        } catch (JSONException e) {
            e.printStackTrace();
        }


        if (reloginInfo != null) {
            JSONObject reloginInfoJson = new JSONObject();
            try {
                reloginInfoJson.put(JsonKeys.ACCOUNT_TYPE, reloginInfo.accountType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                reloginInfoJson.put(JsonKeys.ACCOUNT_ID, reloginInfo.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                reloginInfoJson.put(JsonKeys.TOKEN, reloginInfo.token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                reloginInfoJson.put(JsonKeys.EXPIRE_AT, reloginInfo.expireAt);
            } catch (JSONException e) {
                e.printStackTrace();
            }

            try {
                accountInfoJson.put(JsonKeys.RELOGIN, reloginInfoJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Links are written flat, without a params object, so parseAccount takes its else branch
        // when reading them back.
        if (linkAccounts != null) {
            JSONArray linkAccountsJson = new JSONArray();
            for (LinkAccount abi : linkAccounts) {
                JSONObject linkAccJson = new JSONObject();

                try {
                    linkAccJson.put(JsonKeys.TYPE, abi.type);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccJson.put(JsonKeys.ID, abi.id);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccJson.put(JsonKeys.NICKNAME, abi.nickname);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    linkAccJson.put(JsonKeys.AVATAR, abi.avatar);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                linkAccountsJson.put(linkAccJson);

            }
            try {
                accountInfoJson.put(JsonKeys.LINK_ACCOUNTS, linkAccountsJson);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return accountInfoJson.toString();
    }

    @Override
    public String toString() {
        return "CommonAccount{" +
                "gameAccountId='" + gameAccountId + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", new_account=" + newAccount +
                ", reloginInfo=" + reloginInfo +
                ", linkAccountInfos=" + linkAccounts +
                ", lastLoginTime=" + lastLoginTime +
                '}';
    }

    /**
     * Returns false at once when StringUtil.isBlank(accountId) holds. Otherwise it reports whether
     * any link's id equals this one exactly, case-sensitively.
     */
    public boolean hasLinkedAccountId(String accountId) {
        if(!StringUtil.isBlank(accountId))
        for (LinkAccount la : linkAccounts) {
            if (accountId.equals(la.getId())) {
                return true;
                }
        }
        return false;
    }
    /**
     * Compares string values after running each link's type through fromValue. So a link whose
     * type text is unknown, say "FOO", matches UNKNOWN (value UNKNOW).
     */
    public boolean hasLinkedAccountType(AuthAccount.AccountType accountType) {
        if(accountType!=null)
            for (LinkAccount la : linkAccounts) {
                if (accountType.getValue().equals(la.getAccountType().getValue())) {
                    return true;
                }
            }
        return false;
    }

    /**
     * Set to System.currentTimeMillis by parseLoginAccount, or to the stored value by fromJson.
     * AccountStore.getAccountList orders accounts by it.
     */
    long lastLoginTime = 0l;

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    /**
     * For a fresh login response: the same strict parse, then the login time is set to now, since
     * parseAccount ignores last_login_time.
     */
    public static CommonAccount parseLoginAccount(String accountInfoJsonStr){
        CommonAccount accountInfo = parseAccount(accountInfoJsonStr);
        if(accountInfo!=null) {
            accountInfo.lastLoginTime = System.currentTimeMillis();
        }
        return accountInfo;
    }

    public String getGameAccountId() {
        return gameAccountId;
    }
}
