/*
 * Holds a Twitter OAuth access token and secret with the user's ID and name, exposing the ID as
 * account ID, the name as nickname and the access token as token. toJson returns access_token,
 * token_secret, id and name when both token and secret are non-null, and an empty object
 * otherwise, never null.
 */
package com.branelin.sdk.twitter;

import com.branelin.sdk.account.AuthAccount;

import org.json.JSONException;
import org.json.JSONObject;

public class TwitterAuthInfo extends AuthAccount<String> {
	private String userId;
	private String userName;
	private String accessToken;
	private String tokenSecret;

	private String firstUnused;
	private String secondUnused;
	private String thirdUnused;

	public TwitterAuthInfo(String accessToken, String tokenSecret, String userName, String userId) {
		this.accessToken = accessToken;
		this.tokenSecret = tokenSecret;
		this.userName = userName;
		this.userId = userId;
	}

	@Override
	public JSONObject toJson() {
		JSONObject accessTokenObj = new JSONObject();
		if (accessToken != null && tokenSecret != null) {
			accessTokenObj = new JSONObject();
			try {
				accessTokenObj.put("access_token", accessToken);
				accessTokenObj.put("token_secret", tokenSecret);
				// id and name may be null; JSONObject.put with a null value removes the key
				// instead of storing it.
				accessTokenObj.put("id", userId);
				accessTokenObj.put("name", userName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return accessTokenObj;
		}
		return accessTokenObj;
	}

	@Override
	public String getAccountId() {
		return userId;
	}

	@Override
	public AccountType getAccountType() {
		return AccountType.TWITTER;
	}

	@Override
	public String getNickname() {
		return userName;
	}

	@Override
	public String getToken() {
		return accessToken;
	}

	@Override
	public String getAuthType() {
		return "TWITTER_AUTH";
	}

}
