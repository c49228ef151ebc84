package com.branelin.authcore.info;

import com.base.IPublic;

/**
 * Email login. A code (set with setCode) makes it a code login that may register the address;
 * without one the password is checked.
 */
public class LoginWithEmailRequest extends BranelinSDKLoginRequest implements IPublic {
	private String email;
	private String password;
	private String code;

	public LoginWithEmailRequest(String email, String password) {
		this.email = email;
		this.password = password;
	}

	public String getEmail() {
		return email;
	}

	public String getPassword() {
		return password;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
