/*
 * Login request for phone sign-in that adds the number, a verification code and two mode flags to
 * the base login options. The constructor fixes all four, and there are no setters for them. The
 * activation code and create-account flag are still set through the inherited setters.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

public class LoginWithMobileRequest extends BranelinSDKLoginRequest
		implements IPublic {
	/** 电话号码 */
	private String phoneNumber;
	/** 验证码 */
	private String code;
	/** 是否单验证码 */
	private boolean selCode;
	/** 是否一键登陆 */
	private boolean isOneClickLogin;

	/**
	 * 
	 * @param phoneNumber
	 *            电话号码
	 * @param code
	 *            验证码
	 * @param selCode
	 *            是否单验证码
	 * @param isOneClickLogin
	 *            是否一键登陆
	 */
	public LoginWithMobileRequest(String phoneNumber, String code,
			boolean selCode, boolean isOneClickLogin) {
		this.phoneNumber = phoneNumber;
		this.code = code;
		this.selCode = selCode;
		this.isOneClickLogin = isOneClickLogin;
	}

	public String getCode() {
		return code;
	}

	public boolean getIsOneClickLogin() {
		return isOneClickLogin;
	}

	public String getPhoneNumber() {
		return phoneNumber;
	}

	public boolean getSelCode() {
		return selCode;
	}

}
