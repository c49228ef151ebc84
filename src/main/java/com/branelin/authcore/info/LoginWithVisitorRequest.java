/*
 * Holds no data of its own; everything comes from BranelinSDKLoginRequest, with the IPublic marker
 * added.
 */
package com.branelin.authcore.info;

import com.base.IPublic;

public class LoginWithVisitorRequest extends BranelinSDKLoginRequest implements
		IPublic {
}
