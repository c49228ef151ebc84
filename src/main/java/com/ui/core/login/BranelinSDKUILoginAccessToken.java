/*
 * Flattens an SDK access token into a UI-facing login result that holds the account id, session
 * token, new-account flag and the profile of one linked third-party account. sdkInfo2AccessToke is
 * the only place the fields are set. The getters and toString only read them, and info2Json turns
 * an instance into a JSON string. Which linked account supplies loginType, thirdAccountId,
 * nickName and avatar depends on whether the caller names an account type.
 */
package com.ui.core.login;

import com.branelin.authcore.BranelinSDKAccessToken;
import com.branelin.authcore.BranelinSDKAccountType;
import com.branelin.authcore.BranelinSDKThirdPartyAccount;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BranelinSDKUILoginAccessToken {

    private String accountId;

    private String sessionToken;

    private boolean newAccount;

    private String loginType;

    private String thirdAccountId;

    private String nickName;

    private String avatar;

    /**
     * Starts as an empty list, but sdkInfo2AccessToke replaces it with the list from the token's
     * linked account, which may be null.
     */
    private List<BranelinSDKThirdPartyAccount> thirdPartyAccounts = new ArrayList<>();

    /**
     * Copies the core token fields first, then picks the profile source. With a type, the linked
     * account of that type is used. With null, the first entry of the linked list is used. So a
     * Mobile login passes Mobile, while verifyTokenOut passes null and gets whichever account is
     * listed first.
     */
    public static BranelinSDKUILoginAccessToken sdkInfo2AccessToke(BranelinSDKAccessToken token, BranelinSDKAccountType branelinSDKAccountType) {
        BranelinSDKUILoginAccessToken uiAccessToke = new BranelinSDKUILoginAccessToken();
        uiAccessToke.thirdPartyAccounts = token.getLinkedAccount().getAccounts();
        uiAccessToke.accountId = token.getAccountID();
        uiAccessToke.sessionToken = token.getSessionToken();
        uiAccessToke.newAccount = token.isNew_account();
        if (branelinSDKAccountType != null) {
            BranelinSDKThirdPartyAccount thirdPartyAccount = token.getLinkedAccount().getAccountWithType(branelinSDKAccountType);
            uiAccessToke.loginType = thirdPartyAccount.getType().getName();
            uiAccessToke.thirdAccountId = thirdPartyAccount.getId();
            uiAccessToke.nickName = thirdPartyAccount.getNickname();
            uiAccessToke.avatar = thirdPartyAccount.getAvatar();
        } else {
            // With no linked accounts, the early return leaves loginType, thirdAccountId, nickName
            // and avatar null, while accountId, sessionToken and newAccount are already filled.
            if (uiAccessToke.thirdPartyAccounts == null || uiAccessToke.thirdPartyAccounts.isEmpty()) {
                return uiAccessToke;
            }
            uiAccessToke.loginType = uiAccessToke.thirdPartyAccounts.get(0).getType().getName();
            uiAccessToke.thirdAccountId = uiAccessToke.thirdPartyAccounts.get(0).getId();
            uiAccessToke.nickName = uiAccessToke.thirdPartyAccounts.get(0).getNickname();
            uiAccessToke.avatar = uiAccessToke.thirdPartyAccounts.get(0).getAvatar();
        }


        return uiAccessToke;
    }

    @Override
    public String toString() {
        // Prints the scalar fields only; thirdPartyAccounts is not included.
        return "BranelinSDKUILoginAccessToken{ accountId='" + accountId + '\'' +
                ", sessionToken='" + sessionToken + '\'' +
                ", newAccount=" + newAccount +
                ", loginType='" + loginType + '\'' +
                ", thirdAccountId='" + thirdAccountId + '\'' +
                ", nickName='" + nickName + '\'' +
                ", avatar='" + avatar + '\'' +
                '}';
    }

    public String getAccountId() {
        return accountId;
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public boolean isNewAccount() {
        return newAccount;
    }

    public String getLoginType() {
        return loginType;
    }

    public String getThirdAccountId() {
        return thirdAccountId;
    }

    public String getNickName() {
        return nickName;
    }

    public String getAvatar() {
        return avatar;
    }

    public List<BranelinSDKThirdPartyAccount> getThirdPartyAccounts() {
        return thirdPartyAccounts;
    }

    /**
     * Returns null for a null argument, otherwise a JSON object string of the seven scalar fields;
     * thirdPartyAccounts is not written.
     */
    public static String info2Json(BranelinSDKUILoginAccessToken result) {
        String s = null;
        if (result != null) {
            JSONObject jsonObject = new JSONObject();
            // Each put has its own try, so a JSONException on one key is printed and the remaining
            // keys are still written. With org.json a null value removes the key, so a token with
            // no linked account yields JSON without loginType, thirdAccountId, nickName and
            // avatar.
            try {
                jsonObject.put("accountId", result.accountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("sessionToken", result.sessionToken);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("newAccount", result.newAccount);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("loginType", result.loginType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("thirdAccountId", result.thirdAccountId);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("nickName", result.nickName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            try {
                jsonObject.put("avatar", result.avatar);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            s = jsonObject.toString();


        }
        return s;
    }
}
