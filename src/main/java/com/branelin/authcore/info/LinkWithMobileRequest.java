package com.branelin.authcore.info;

import com.base.IPublic;

/**
 * Links a phone number, proved by the code sent to it or by one-click login, to the current
 * account.
 */
public class LinkWithMobileRequest implements IPublic {
	private String phoneNumber;
	private String code;
	private boolean oneClick = false;

	public LinkWithMobileRequest(String phoneNumber, String code) {
		this.phoneNumber = phoneNumber;
		this.code = code;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public String getCode() {
		return code;
	}

	public boolean isOneClick() {
		return oneClick;
	}

	public void setOneClick(boolean oneClick) {
		this.oneClick = oneClick;
	}
}
