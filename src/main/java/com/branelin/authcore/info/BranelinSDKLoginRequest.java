/*
 * Carries the options every login request shares: a create-account flag, false by default, and an
 * activation code that falls back to the core's code.
 */
package com.branelin.authcore.info;

import com.base.IPublic;
import com.base.util.StringUtil;
import com.branelin.core.BranelinSDKCore;

public class BranelinSDKLoginRequest implements IPublic {
	private String activeCode;
	private boolean createAccount = false;

	public String getActiveCode() {
		// When the stored code is blank, the BranelinSDKCore singleton's activation code is read
		// at call time and returned instead.
		if (StringUtil.isBlank(activeCode)) {
			return BranelinSDKCore.getInstance().getmActivateCode();
		} else {
			return activeCode;
		}
	}

	public boolean isCreateAccount() {
		return createAccount;
	}

	public void setActiveCode(String activeCode) {
		this.activeCode = activeCode;
	}

	public void setCreateAccount(boolean createAccount) {
		this.createAccount = createAccount;
	}
}
