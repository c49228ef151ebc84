/*
 * Provides email login through one instance whose credentials are set by configure. getInstance
 * returns null until configure has run. login and silentLogin each log an SDK login event and then
 * give the callback a new EmailAuthInfo built from the current fields. logout only logs an event
 * and reports success.
 */
package com.branelin.sdk.auth.email;

import android.app.Activity;

import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.sdk.account.AccountAuthenticator;

import java.util.HashMap;

public class EmailLoginProvider extends AccountAuthenticator<EmailAuthInfo> {

    private static EmailLoginProvider instance;

    private boolean codeLogin;

    private String email;

    private String password;

    private String code;

    /**
     * The first call builds the instance and later calls overwrite its four fields. Later logins
     * see the new values, while EmailAuthInfo objects already handed out keep the old ones, since
     * each login builds a new one.
     */
    public static void configure(boolean codeLogin, String email, String password, String code) {
        if (instance == null) {
            instance = new EmailLoginProvider(codeLogin, email, password, code);
        } else {
            instance.codeLogin = codeLogin;
            instance.email = email;
            instance.password = password;
            instance.code = code;
        }
    }

    @Override
    public void logout(Activity context, LogoutCallback callback) {
        // No stored credentials are cleared here, so a later login reuses whatever configure last
        // set.
        BranelinSDKEvents.logSDKInfo("SDK_EmailLogout", new BranelinSDKModuleInfo("sdk", "login"));
        if (callback != null) {
            callback.onSuccess();
        }
    }

    @Override
    public void login(Activity context, LoginCallback<EmailAuthInfo> callback) {
        // The double-brace map is an anonymous HashMap subclass holding one entry, isSilently,
        // which is the only difference between this event and the one silentLogin logs.
        BranelinSDKEvents.logSDKInfo(
                "SDK_EmailLogin",
                new HashMap<String, Object>() {{
                    put("isSilently", false);
                }},
                new BranelinSDKModuleInfo("sdk", "login"));
        if (callback != null) {
            callback.onSuccess(new EmailAuthInfo(codeLogin, email, password, code));
        }
    }

    @Override
    public void silentLogin(Activity context, LoginCallback<EmailAuthInfo> callback) {
        BranelinSDKEvents.logSDKInfo(
                "SDK_EmailLogin",
                new HashMap<String, Object>() {{
                    put("isSilently", true);
                }},
                new BranelinSDKModuleInfo("sdk", "login"));
        if (callback != null) {
            // Silent login uses the same stored credentials as login and does no extra check. A
            // null callback skips delivery but the event is still logged.
            callback.onSuccess(new EmailAuthInfo(codeLogin, email, password, code));
        }
    }

    private EmailLoginProvider(boolean codeLogin, String email, String password, String code) {
        this.codeLogin = codeLogin;
        this.email = email;
        this.password = password;
        this.code = code;
    }

    public static EmailLoginProvider getInstance() {
        return instance;
    }


}
