package com.ui.core.code;

/**
 * Server domain codes (under client code 10014) that BaseView.parseBranelinSDKError turns into
 * its own texts. The code does not give their values: 5022 is the code the login views treat as
 * "a code was already sent" (CommonLoginView.fetchMobileAuthCode) and 5006 the one the purchase
 * flow treats as "log in again"; the others are chosen clear of the codes the SDK reads elsewhere
 * (5001, 5005-5008, 5023-5034, 5202).
 */
public class PhoneBindErrorCode {
    public static final int PHONE_ALREADY_BOUND = 5009;
    public static final int OPERATION_FAILED = 5010;
    public static final int INVALID_PHONE_FORMAT = 5011;
    public static final int INVALID_VERIFY_CODE = 5012;
    public static final int VERIFY_CODE_TOO_FREQUENT = 5022;
    public static final int ACCOUNT_NOT_REGISTERED = 5013;
    public static final int LOGIN_EXPIRED = 5006;
}
