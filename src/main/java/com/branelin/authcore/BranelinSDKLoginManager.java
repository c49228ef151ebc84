/*
 * Public entry points for login, linking, verification codes, password reset, token checks, logout
 * and account deletion. Each method packs its arguments into a task info object and runs one
 * sdk.command task through BaseTask.executeTask. It wraps the caller's callback in one of three
 * adapters: loginCallback turns the CommonAccount result into a BranelinSDKLoginResult,
 * linkCallback reports an empty LinkResult, and stringCallback passes the string through. The
 * manager keeps no state besides its singleton.
 */
package com.branelin.authcore;

import android.app.Activity;
import android.content.Context;

import com.base.IPublic;
import com.branelin.authcore.info.BranelinSDKLoginRequest;
import com.branelin.authcore.info.BranelinSDKLoginResult;
import com.branelin.authcore.info.LinkResult;
import com.branelin.authcore.info.LinkWithEmailRequest;
import com.branelin.authcore.info.LinkWithMobileRequest;
import com.branelin.authcore.info.LoginWithCustomSVC;
import com.branelin.authcore.info.LoginWithDeviceRequest;
import com.branelin.authcore.info.LoginWithEmailRequest;
import com.branelin.authcore.info.LoginWithFacebookRequest;
import com.branelin.authcore.info.LoginWithGooglePlayGameRequest;
import com.branelin.authcore.info.LoginWithMobileRequest;
import com.branelin.authcore.info.LoginWithTwitterRequest;
import com.branelin.authcore.info.LoginWithVisitorRequest;
import com.branelin.authcore.info.LoginWithWeChatRequest;
import com.branelin.core.BranelinSDKCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.auth.store.AccountStore;
import com.branelin.sdk.auth.store.CommonAccount;
import com.branelin.sdk.command.AccountLoginCmd;
import com.branelin.sdk.command.DeviceLoginCmd;
import com.branelin.sdk.command.FacebookLoginHandler;
import com.branelin.sdk.command.FetchEmailAuthCode;
import com.branelin.sdk.command.FetchMobileAuthCode;
import com.branelin.sdk.command.GoogleLoginHandler;
import com.branelin.sdk.command.LinkFacebookCmd;
import com.branelin.sdk.command.LinkGooglePlayGameCmd;
import com.branelin.sdk.command.LogUnlinkCommand;
import com.branelin.sdk.command.LoginCommand;
import com.branelin.sdk.command.LoginWithActivity;
import com.branelin.sdk.command.LogoutCmd;
import com.branelin.sdk.command.OpenPanelCmd;
import com.branelin.sdk.command.OpenPanelWithArgsCmd;
import com.branelin.sdk.command.PurchaseHandler;
import com.branelin.sdk.command.ResetPasswordWithEmail;
import com.branelin.sdk.command.ResetPasswordWithMobile;
import com.branelin.sdk.command.TokenValidateCmd;
import com.branelin.sdk.command.TwitterLoginTask;
import com.branelin.sdk.command.VisitorLoginTask;
import com.branelin.sdk.command.WeChatLinkCommand;
import com.branelin.sdk.command.WeChatLoginCmd;
import com.branelin.sdk.commond.Info.ExtendedDialogInfo;
import com.branelin.sdk.commond.Info.LogUnlinkInfo;
import com.branelin.sdk.commond.Info.LoginProfileInfo;
import com.branelin.sdk.commond.Info.StatusInfo;
import com.branelin.sdk.commond.Info.TargetInfo;
import com.branelin.sdk.commond.Info.TitleInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

/**
 * Public login API. Each method runs one command of sdk.command (they wait for SDK init and need
 * an Activity as context) and hands its result to the callback: a login turns the account the
 * command yields into an access token, a link reports a LinkResult, a cancelled sign-in arrives as
 * failure code 2.
 */
public class BranelinSDKLoginManager implements IPublic {

    /**
     * Lazily created singleton; it has no fields, so it only gives callers one shared object.
     */
    private static BranelinSDKLoginManager instance = null;

    private BranelinSDKLoginManager() {
    }

    /**
     * Synchronized so that two threads calling at once still share one instance.
     */
    public static synchronized BranelinSDKLoginManager getInstance() {
        if (instance == null) {
            instance = new BranelinSDKLoginManager();
        }
        return instance;
    }

    /**
     * Logs in with the type the distributor prefers (last login type, WeChat, Google Play Games,
     * OPPO, vivo), falling back to a device login.
     */
    public void autoLoginAndLink(Activity activity, BranelinSDKAccountType type, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // A null type sends a null target name to LoginCommand; otherwise the enum's server string
        // is sent, e.g. Google gives "GOOGLE_PLAY_GAME".
        BaseTask.executeTask(LoginCommand.class, new TargetInfo(activity, type == null ? null : type.getName()), loginCallback(callback));
    }

    /**
     * Logged in: links Google Play Games to the current account. Otherwise: auto login aiming at
     * Google Play Games. Either way the callback gets the resulting access token.
     */
    public void autoLoginAndLinkWithGooglePlayPriority(Activity activity, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // The stored account is read at call time, so a login that finishes later does not change
        // which branch was taken. Both branches report through loginCallback, so the link path
        // also yields an access token built from the command's account.
        if (AccountStore.getInstance(activity).getCurrentAccount() != null) {
            BaseTask.executeTask(LinkGooglePlayGameCmd.class, new TaskStartInfo(activity), loginCallback(callback));
        } else {
            autoLoginAndLink(activity, BranelinSDKAccountType.Google, callback);
        }
    }

    public void loginWithDevice(Context context, LoginWithDeviceRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        BaseTask.executeTask(DeviceLoginCmd.class, statusInfo(context, request), loginCallback(callback));
    }

    public void loginWithVisitor(Context context, LoginWithVisitorRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        BaseTask.executeTask(VisitorLoginTask.class, statusInfo(context, request), loginCallback(callback));
    }

    /**
     * A null request logs in without creating an account and with the default active code.
     */
    public void loginWithWeChat(Context context, LoginWithWeChatRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        BaseTask.executeTask(WeChatLoginCmd.class, statusInfo(context, request), loginCallback(callback));
    }

    public void loginWithFacebook(Context context, LoginWithFacebookRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        BaseTask.executeTask(FacebookLoginHandler.class, statusInfo(context, request), loginCallback(callback));
    }

    public void loginWithTwitter(Context context, LoginWithTwitterRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        BaseTask.executeTask(TwitterLoginTask.class, statusInfo(context, request), loginCallback(callback));
    }

    public void loginWithGooglePlayGame(Context context, LoginWithGooglePlayGameRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        BaseTask.executeTask(GoogleLoginHandler.class, statusInfo(context, request), loginCallback(callback));
    }

    public void loginWithCustomSVC(Context context, LoginWithCustomSVC request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        BaseTask.executeTask(AccountLoginCmd.class, statusInfo(context, request), loginCallback(callback));
    }

    /**
     * PurchaseHandler reads the email as user id, the password as token and the code as
     * nickname; a code makes it a code login that may create the account.
     */
    public void loginWithEmail(Context context, LoginWithEmailRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        // The request is dereferenced directly, so unlike the statusInfo logins this method does
        // not accept a null request.
        LoginProfileInfo info = new LoginProfileInfo(context, request.isCreateAccount(), request.getActiveCode(), request.getEmail());
        info.setToken(request.getPassword());
        info.setNickname(request.getCode());
        BaseTask.executeTask(PurchaseHandler.class, info, loginCallback(callback));
    }

    /**
     * LoginWithActivity reads: tag = phone, message2 = code (or password), cancelable = code
     * login, enabled2 = one-click, message = active code, enabled = create account.
     */
    public void loginWithMobile(Context context, LoginWithMobileRequest request, BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        ExtendedDialogInfo info = new ExtendedDialogInfo(context, request.isCreateAccount(), request.getPhoneNumber(), request.getActiveCode());
        info.setMessage(request.getCode());
        info.setCancelable(request.getSelCode());
        info.setEnabled(request.getIsOneClickLogin());
        BaseTask.executeTask(LoginWithActivity.class, info, loginCallback(callback));
    }

    public void linkEmail(Context context, LinkWithEmailRequest request, BranelinSDKCallback<LinkResult> callback) {
        // Linking sends create-account false and no active code; the email, password and code go
        // into the same fields as in loginWithEmail.
        LoginProfileInfo info = new LoginProfileInfo(context, false, null, request.getEmail());
        info.setToken(request.getPassword());
        info.setNickname(request.getCode());
        BaseTask.executeTask(OpenPanelCmd.class, info, linkCallback(callback));
    }

    /**
     * OpenPanelWithArgsCmd reads: tag = phone, message2 = code, enabled2 = one-click.
     */
    public void linkMobile(Context context, LinkWithMobileRequest request, BranelinSDKCallback<LinkResult> callback) {
        // Same layout as loginWithMobile without the code-login flag: create-account false and no
        // active code.
        ExtendedDialogInfo info = new ExtendedDialogInfo(context, false, request.getPhoneNumber(), null);
        info.setMessage(request.getCode());
        info.setEnabled(request.isOneClick());
        BaseTask.executeTask(OpenPanelWithArgsCmd.class, info, linkCallback(callback));
    }

    public void linkFacebook(Context context, BranelinSDKCallback<LinkResult> callback) {
        // Third-party links carry only the context, in a plain TaskStartInfo.
        BaseTask.executeTask(LinkFacebookCmd.class, new TaskStartInfo(context), linkCallback(callback));
    }

    public void linkWeChat(Context context, BranelinSDKCallback<LinkResult> callback) {
        BaseTask.executeTask(WeChatLinkCommand.class, new TaskStartInfo(context), linkCallback(callback));
    }

    public void fetchMobileAuthCode(Context context, String phoneNumber, BranelinSDKCallback<String> callback) {
        // TitleInfo carries the phone number as its one value; the callback receives whatever
        // string the task produces.
        BaseTask.executeTask(FetchMobileAuthCode.class, new TitleInfo(context, phoneNumber), stringCallback(callback));
    }

    /**
     * Runs without a context, so SDK init must have run before.
     */
    public void fetchEmailAuthCode(String email, BranelinSDKCallback<String> callback) {
        // An explicit null context is passed here, which is why the init requirement above
        // applies.
        BaseTask.executeTask(FetchEmailAuthCode.class, new LoginProfileInfo(null, false, null, email), stringCallback(callback));
    }

    public void resetPasswordWithEmail(Context context, String email, String password, String code, BranelinSDKCallback<String> callback) {
        // Same LoginProfileInfo layout as loginWithEmail: the token holds the new password and the
        // nickname holds the code.
        LoginProfileInfo info = new LoginProfileInfo(context, false, null, email);
        info.setToken(password);
        info.setNickname(code);
        BaseTask.executeTask(ResetPasswordWithEmail.class, info, stringCallback(callback));
    }

    /**
     * ResetPasswordWithMobile reads: tag = phone, hint = new password, message2 = code.
     */
    public void resetPasswordWithMobile(Context context, String phoneNumber, String code, String password, BranelinSDKCallback<String> callback) {
        // The parameters take the code before the password, the reverse of
        // resetPasswordWithEmail's order.
        ExtendedDialogInfo info = new ExtendedDialogInfo(context, false, phoneNumber, null);
        info.setHint(password);
        info.setMessage(code);
        BaseTask.executeTask(ResetPasswordWithMobile.class, info, stringCallback(callback));
    }

    public void verifySessionToken(Context context, String sessionToken, BranelinSDKCallback<String> callback) {
        // The token goes in the same TitleInfo slot that fetchMobileAuthCode uses for the phone
        // number.
        BaseTask.executeTask(TokenValidateCmd.class, new TitleInfo(context, sessionToken), stringCallback(callback));
    }

    public void logout(Context context, BranelinSDKCallback<String> callback) {
        BaseTask.executeTask(LogoutCmd.class, new TaskStartInfo(context), stringCallback(callback));
    }

    /**
     * Unlinks every account from the current game account, which ends the session.
     */
    public void deleteAccount(Context context, BranelinSDKCallback<String> callback) {
        // A fresh snapshot is taken here only to read the login account type; nothing is cached
        // between calls.
        BranelinSDKAccessToken token = BranelinSDKAccessToken.currentAccessToken();
        if (token == null) {
            if (callback != null) {
                // Checked before any task runs: with no login the callback fails at once with code
                // 10021 in domain SDKErrorDomainSDKClient, and with a null callback the call just
                // returns.
                callback.failure(BranelinSDKError.newBuilder(10021).reason("had not Login").domain("SDKErrorDomainSDKClient").build());
            }
            return;
        }
        // The stored type string, e.g. "TOURIST", is looked up by enum constant name in
        // LogUnlinkInfo.AccountType, so the two name sets have to match.
        LogUnlinkInfo info = new LogUnlinkInfo(context, LogUnlinkInfo.AccountType.valueOf(token.getAccount_type()), true);
        BaseTask.executeTask(LogUnlinkCommand.class, info, stringCallback(callback));
    }

    /**
     * Maps a login request to the StatusInfo the login commands read. A null request becomes
     * create-account false with no active code, so every statusInfo-based login accepts a null
     * request.
     */
    private static StatusInfo statusInfo(Context context, BranelinSDKLoginRequest request) {
        if (request == null) {
            return new StatusInfo(context, false, null);
        }
        return new StatusInfo(context, request.isCreateAccount(), request.getActiveCode());
    }

    /**
     * Each adapter drops the result when the caller passed no callback, but the task still runs.
     * Errors go to failure unchanged.
     */
    private static BaseTask.TaskCallback<CommonAccount> loginCallback(final BranelinSDKCallback<BranelinSDKLoginResult> callback) {
        return new BaseTask.TaskCallback<CommonAccount>() {
            @Override
            public void onFinished(TaskResult<CommonAccount> result) {
                if (callback == null) {
                    return;
                }
                if (result.isError()) {
                    callback.failure(result.getError());
                } else {
                    CommonAccount account = result.getData();
                    // A successful task with a null account still counts as success and delivers a
                    // login result whose token is null.
                    callback.success(new BranelinSDKLoginResult(account == null ? null : new BranelinSDKAccessToken(account)));
                }
            }
        };
    }

    /**
     * Success carries no data: the account the link command returns is ignored and an empty
     * LinkResult is sent.
     */
    private static BaseTask.TaskCallback<CommonAccount> linkCallback(final BranelinSDKCallback<LinkResult> callback) {
        return new BaseTask.TaskCallback<CommonAccount>() {
            @Override
            public void onFinished(TaskResult<CommonAccount> result) {
                if (callback == null) {
                    return;
                }
                if (result.isError()) {
                    callback.failure(result.getError());
                } else {
                    callback.success(new LinkResult());
                }
            }
        };
    }

    /**
     * Passes the task's string through unchanged on success, and the task's BranelinSDKError on
     * failure.
     */
    private static BaseTask.TaskCallback<String> stringCallback(final BranelinSDKCallback<String> callback) {
        return new BaseTask.TaskCallback<String>() {
            @Override
            public void onFinished(TaskResult<String> result) {
                if (callback == null) {
                    return;
                }
                if (result.isError()) {
                    callback.failure(result.getError());
                } else {
                    callback.success(result.getData());
                }
            }
        };
    }
}
