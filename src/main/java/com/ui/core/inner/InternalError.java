package com.ui.core.inner;

/**
 * UI-level reasons passed through InnerListener.onFailed(InternalError).
 */
public enum InternalError {
    // no access token saved (BaseView.verifyToken)
    TOKEN_NULL,
    // the account already has a linked account of that type (CommonLoginView.linkWithMobile)
    HAS_LINK_BEFORE,
    // one-click mobile: reading the number from the SIM failed (domain code 600007)
    SIMERROR,
    // sending the mobile auth code failed with domain code 5022
    AUTH_FETCH_ERROR,
    // real-name: verified (or verifying), the player may enter
    REALNAME_SUCC,
    // real-name: the name does not match the ID number
    REALNAME_NAMENOT_MATCH_ID,
    // real-name: not verified yet, the form must be shown
    NOT_REALNAME,
    // play time limit reached while in the game
    LIMIT_LOGIN,
    // play time limit reached before entering the game
    LIMIT_NOT_LOGIN
}
