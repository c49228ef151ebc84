package com.branelin.sdk.googlelogin;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Google Play 游戏授权结果。
 */
public class GooglePlayCredential extends AuthAccount<String> {
    /**
     * Null when built from a null result. Every getter then returns null, and toJson returns null.
     */
    GoogleSignInAccount account = null;

    /**
     * 创建授权结果。
     *
     * @param result 授权结果。
     */
    public GooglePlayCredential(GoogleSignInAccount result) {
        account = result;
    }

    /**
     * 导出授权结果 JSON。
     *
     * @return 成功时返回授权结果 JSON，否则返回 null。
     */
    @Override
    public JSONObject toJson() {
        if (account != null) {
            JSONObject json = new JSONObject();

            // A failing put is only logged, and the partly filled object is still returned. With
            // org.json, putting a null value removes the key, so a missing token or name leaves
            // that key out.
            try {
                json.put("id_token", account.getIdToken());
                json.put("nickname", account.getDisplayName());
            } catch (JSONException exp) {
                exp.printStackTrace();
            }

            return json;
        }

        return null;
    }

    /**
     * 获取玩家 ID。
     *
     * @return 玩家 ID；失败时返回 null。
     */
    @Override
    public String getAccountId() {
        return account != null ? account.getId() : null;
    }

    /**
     * 获取授权平台类型。
     *
     * @return 授权平台类型。
     */
    @Override
    public AccountType getAccountType() {
        return AccountType.GOOGLE_PLAY_GAME;
    }

    /**
     * 获取授权昵称。
     *
     * @return 昵称；失败时返回 null。
     */
    @Override
    public String getNickname() {
        return account != null ? account.getDisplayName() : null;
    }

    /**
     * 获取授权 token。
     *
     * @return token；失败时返回 null。
     */
    @Override
    public String getToken() {
        return account != null ? account.getIdToken() : null;
    }

    /**
     * 获取 GooglePlay 授权对象。
     *
     * @return 失败时返回 null。
     */
    public GoogleSignInAccount getAccount() {
        return account;
    }

    @Override
    public String getAuthType() {
        return "GOOGLE_PLAY_GAMES_AUTH";
    }
}
