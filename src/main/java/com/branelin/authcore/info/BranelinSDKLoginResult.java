package com.branelin.authcore.info;

import com.base.IPublic;
import com.branelin.authcore.BranelinSDKAccessToken;

/**
 * What a successful login hands to its callback: the access token of the account logged in.
 */
public class BranelinSDKLoginResult implements IPublic {
	private final BranelinSDKAccessToken accessToken;

	public BranelinSDKLoginResult(BranelinSDKAccessToken accessToken) {
		this.accessToken = accessToken;
	}

	public BranelinSDKAccessToken getAccessToken() {
		return accessToken;
	}
}
