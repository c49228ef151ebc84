/*
 * Drives Google Play Games sign-in and sign-out through the SDK task system. login and silentLogin
 * each run a GoogleLoginTask and logout runs a GoogleLogoutTask; each task body calls back into
 * the singleton, and its outcome flows through the task completer to a TaskCallback that reports
 * to the caller's callback. Interactive sign-in launches Google's sign-in intent and parks a
 * wrapped callback in pendingCallback until onActivityResult receives the result under RC_SIGN_IN.
 * Sign-in and sign-out build their client from a Play Games client ID read from SdkInfo, and fail
 * early when that ID is blank.
 */
package com.branelin.sdk.googlelogin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.Window;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;
import com.branelin.sdk.base.ActivityResultHelper;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import java.util.HashMap;

/**
 * 基于 Google Play 游戏的授权管理器。
 */

public class GoogleLoginManager extends AccountAuthenticator<GooglePlayCredential> {

    /**
     * 弹窗登录使用的请求码
     */
    private static final int RC_SIGN_IN = 111111;
    /**
     * Callback for the sign-in intent in flight: written by startGoogleSignIn, taken and cleared
     * by onActivityResult. A second launch before the result arrives replaces the first caller's
     * callback, so only the later caller is answered.
     */
    AccountAuthenticator.LoginCallback<GooglePlayCredential> pendingCallback = null;

    /**
     * Task body for login and silentLogin: rejects a missing or non-Activity context with error
     * code 4, logs an SDK event, then runs the interactive or silent path and maps its three
     * outcomes onto the completer.
     */
    public static class GoogleLoginTask extends GoogleTaskBase<LoginStartInfo, LoginResult> {

        @Override
        protected void doExecute(LoginStartInfo params, final BaseTask<LoginStartInfo, LoginResult>.TaskCompleter finisher) {
            if (params.getContext() == null) {
                finisher.fail(BranelinSDKError.newBuilder(4).setClientMessage("contextEmpty").setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            // The sign-in client and the result helper both need an Activity, so any other Context
            // fails here with its class name in the message.
            if (!(params.getContext() instanceof Activity)) {
                finisher.fail(BranelinSDKError.newBuilder(4).setClientMessage("contextNotActivity:" + params.getContext().getClass().getName()).setErrorDomain("SDKErrorDomainSDKClient").build());
                return;
            }

            //SDK Event
            BranelinSDKEvents.logSDKInfo("SDK_GoogleLogin", new HashMap<String, Object>() {{
                // Records which path is about to run, so the event tells silent and interactive
                // attempts apart.
                put("isSilently", params.isSilent());
            }}, new BranelinSDKModuleInfo("sdk", "googlelogin"));

            // A non-silent request goes through trySilentSignIn, which falls back to the intent
            // sign-in; a silent request goes to failSilentSignIn, which reports failure with code
            // 10017 in every case.
            if (!params.isSilent()) {
                GoogleLoginManager.getInstance().trySilentSignIn((Activity) params.getContext(), new LoginCallback<GooglePlayCredential>() {
                    @Override
                    public void onCancel() {
                        // A cancel completes the task normally with the cancelled flag set, rather
                        // than failing it.
                        finisher.complete(new LoginResult().setCancelled(true));
                    }

                    @Override
                    public void onFail(BranelinSDKError info) {
                        finisher.fail(info);
                    }

                    @Override
                    public void onSuccess(GooglePlayCredential result) {
                        // Only the account is kept; startLoginTask wraps it in a new
                        // GooglePlayCredential, and a null credential becomes a result with a null
                        // account.
                        finisher.complete(new LoginResult()
                                .setAccount(result != null ? result.getAccount() : null));
                    }
                });

            } else {
                GoogleLoginManager.getInstance().failSilentSignIn((Activity) params.getContext(), new LoginCallback<GooglePlayCredential>() {
                    @Override
                    public void onCancel() {
                        finisher.complete(new LoginResult().setCancelled(true));
                    }

                    @Override
                    public void onFail(BranelinSDKError info) {
                        finisher.fail(info);
                    }

                    @Override
                    public void onSuccess(GooglePlayCredential result) {
                        finisher.complete(new LoginResult()
                                .setAccount(result != null ? result.getAccount() : null));
                    }
                });
            }
        }

        @Override
        public String getTaskName() {
            return "GoogleLoginTask";
        }
    }

    /**
     * Task body for logout; the context is cast to Activity as is, and signOutGoogle reports a
     * null activity as error code 4.
     */
    public static class GoogleLogoutTask extends GoogleTaskBase<TaskStartInfo, Object> {

        @Override
        protected void doExecute(TaskStartInfo params, final BaseTask<TaskStartInfo, Object>.TaskCompleter finisher) {
            GoogleLoginManager.getInstance().signOutGoogle((Activity) params.getContext(), new LogoutCallback() {
                @Override
                public void onSuccess() {
                    finisher.complete(null);
                }

                @Override
                public void onFail(BranelinSDKError info) {
                    finisher.fail(info);
                }
            });
        }

        @Override
        public String getTaskName() {
            return "GoogleLogoutTask";
        }
    }

    /**
     * Hand-off from the login task to startLoginTask: cancelled is set alone for a user cancel,
     * account alone for success, and the reader checks cancelled first.
     */
    private static class LoginResult {
        GoogleSignInAccount account;
        boolean cancelled = false;

        public GoogleSignInAccount getAccount() {
            return account;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public LoginResult setAccount(GoogleSignInAccount account) {
            this.account = account;
            return this;
        }

        public LoginResult setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }

    /**
     * The login and the logout task both report GoogleTaskBase.class as their key, so whatever
     * SingleTask does per key treats the two as one kind of task.
     */
    public static abstract class GoogleTaskBase<StartParams extends TaskStartInfo, FinishMessage> extends SingleTask<StartParams, FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getTaskKey() {
            return GoogleTaskBase.class;
        }
    }

    /**
     * Carries the Context plus the silent flag; the one-argument constructor means a non-silent
     * request.
     */
    static class LoginStartInfo extends TaskStartInfo {
        public LoginStartInfo(Context context) {
            this(context, false);
        }

        boolean silent = false;

        public boolean isSilent() {
            return silent;
        }

        public LoginStartInfo(Context context, boolean isSilent) {
            super(context);
            silent = isSilent;
        }
    }

    /**
     * Holder idiom: the instance is created when getInstance first touches this class, and JVM
     * class initialization makes that happen once.
     */
    private static class SingletonHolder {
        static GoogleLoginManager instance = new GoogleLoginManager();
    }

    private GoogleLoginManager() {

    }

    /**
     * Reports a silent sign-in outcome through a null-tolerant wrapper around callback. Both
     * branches below call onFail with code 10017, differing only in the message, so onSuccess and
     * onCancel are not reached from here.
     */
    private void failSilentSignIn(final Activity activity, final LoginCallback<GooglePlayCredential> callback) {
        LoginCallback<GooglePlayCredential> to = new LoginCallback<GooglePlayCredential>() {
            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFail(BranelinSDKError info) {
                if (callback != null) {
                    callback.onFail(info);
                }
            }

            @Override
            public void onSuccess(GooglePlayCredential result) {
                if (callback != null) {
                    callback.onSuccess(result);
                }
            }
        };

        if (activity == null) {
            to.onFail(BranelinSDKError.newBuilder(10017).setClientMessage("silentSignInGoogleFail_ActivityNull").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        // 静默登录未启用，始终回调失败
        to.onFail(BranelinSDKError.newBuilder(10017).setClientMessage("silentSignInGoogleFail_disable").setErrorDomain("SDKErrorDomainSDKClient").build());
    }

    /**
     * Starts the interactive sign-in. The wrapper stored in pendingCallback is what
     * onActivityResult answers later; on success it first attaches Play Games popups to this
     * activity, then passes the same credential to callback.
     */
    private void startGoogleSignIn(final Activity activity, final LoginCallback<GooglePlayCredential> callback) {
        pendingCallback = new LoginCallback<GooglePlayCredential>() {
            @Override
            public void onSuccess(GooglePlayCredential credential) {
                if (credential != null) {
                    LogUtil.d("testLoggoogleLogin showGoogleLoginTips 1");
                    showLoginTips(activity, credential.getAccount());
                }
                if (callback != null) {
                    callback.onSuccess(credential);
                }
            }

            @Override
            public void onCancel() {
                if (callback != null) {
                    callback.onCancel();
                }
            }

            @Override
            public void onFail(BranelinSDKError info) {
                if (callback != null) {
                    callback.onFail(info);
                }
            }
        };

        // A null client means the activity was null or the Play Games client ID is blank; the
        // stored wrapper then fails at once with code 10028, and pendingCallback keeps pointing at
        // it.
        GoogleSignInClient signInClient = getSignInClient(activity);
        if (signInClient == null) {
            pendingCallback.onFail(BranelinSDKError.newBuilder(10028).setClientMessage("Google Game ConfigError").setErrorDomain("SDKErrorDomainSDKClient").build());
            return;
        }
        Intent signInIntent = signInClient.getSignInIntent();
        // The result comes back through ActivityResultHelper rather than the host activity, and is
        // forwarded to onActivityResult under RC_SIGN_IN so both routes share one handler.
        ActivityResultHelper.forActivity(activity).startForResult(signInIntent, new ActivityResultHelper.ResultListener() {
            @Override
            public void onResult(int resultCode, Intent data) {
                getInstance().onActivityResult(activity, RC_SIGN_IN, resultCode, data);
            }
        });

    }

    public static GoogleLoginManager getInstance() {
        return SingletonHolder.instance;
    }

    /**
     * Ties the Play Games client for this account to the activity's decor view, so the games
     * library has a view to show its popups on; a null activity only logs.
     */
    private void showLoginTips(Activity activity, GoogleSignInAccount account) {
        if (activity == null) {
            LogUtil.d("testLoggoogleLogin showGoogleLoginTips context empty");
            return;
        }
        LogUtil.d("testLoggoogleLogin showGoogleLoginTips show");
        GamesClient client = Games.getGamesClient(activity, account);
        Window window = activity.getWindow();
        View rootView = window.getDecorView();
        client.setViewForPopups(rootView);
    }

    /**
     * Entry for the non-silent login: tries failSilentSignIn first and turns its failure or cancel
     * into startGoogleSignIn with the original callback. A null activity returns without calling
     * callback, but GoogleLoginTask rejects a null context before reaching here.
     */
    private void trySilentSignIn(final Activity activity, final LoginCallback<GooglePlayCredential> callback) {
        if (activity == null) {
            return;
        }

        if (activity instanceof Activity) {
            // 静默登录失败或取消时转为弹窗登录
            failSilentSignIn(activity, new LoginCallback<GooglePlayCredential>() {
                @Override
                public void onCancel() {
                    LogUtil.d("testLoggoogleLogin silent onCancel");
                    startGoogleSignIn(activity, callback);
                }

                @Override
                public void onFail(BranelinSDKError info) {
                    LogUtil.d("testLoggoogleLogin silent onFail");
                    startGoogleSignIn(activity, callback);
                }

                @Override
                public void onSuccess(GooglePlayCredential result) {
                    LogUtil.d("testLoggoogleLogin silent onSucceed");
                    // A silent success gets the same popup setup as the intent path before the
                    // caller is told.
                    if (result != null) {
                        LogUtil.d("testLoggoogleLogin showGoogleLoginTips");
                        showLoginTips(activity, result.getAccount());
                    }
                    if (callback != null) {
                        callback.onSuccess(result);
                    }
                }
            });
        }
    }

    /**
     * Signs the Google client out and reports through callback: a null activity fails with code 4,
     * and a missing client or an unsuccessful sign-out task fails with code 10017.
     */
    private void signOutGoogle(Activity activity, final LogoutCallback callback) {

        if (activity == null) {
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(4).setClientMessage("activity null").setErrorDomain("SDKErrorDomainSDKClient").build());
            }
            return;
        }

        BranelinSDKEvents.logSDKInfo("SDK_GoogleLogout", new BranelinSDKModuleInfo("sdk", "googlelogin"));

        GoogleSignInClient gsiClient = getSignInClient(activity);
        if (gsiClient != null) {
            com.google.android.gms.tasks.Task<Void> task = gsiClient.signOut();
            // Passing the activity scopes the listener to it, so Play services removes the
            // listener when that activity stops.
            task.addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                @Override
                public void onComplete(com.google.android.gms.tasks.Task<Void> task) {
                    boolean isSuccess = task.isSuccessful();
                    if (callback != null) {
                        if (isSuccess) {
                            callback.onSuccess();
                        } else {
                            callback.onFail(BranelinSDKError.newBuilder(10017).setClientMessage("GooglePlayGamesLogoutFail").setErrorDomain("SDKErrorDomainSDKClient").build());
                        }
                    }
                }
            });
        } else {
            if (callback != null) {
                callback.onFail(BranelinSDKError.newBuilder(10017).setClientMessage("GooglePlayGamesLogoutFailGoogleSignInClientEmpty").setErrorDomain("SDKErrorDomainSDKClient").build());
            }
        }

    }

    /**
     * True only when the context is non-null and GoogleSignIn has an account cached from an
     * earlier sign-in.
     */
    private boolean hasLastSignedInAccount(Context context) {
        if (context == null) {
            return false;
        }
        GoogleSignInAccount lastAccount = GoogleSignIn.getLastSignedInAccount(context);
        return lastAccount != null;
    }

    /**
     * Builds a new client on each call; returns null when the activity is null or no sign-in
     * options can be built.
     */
    private GoogleSignInClient getSignInClient(Activity activity) {
        if (activity == null) {
            return null;
        }
        GoogleSignInOptions options = buildSignInOptions(activity);
        if (options == null) {
            return null;
        }
        return GoogleSignIn.getClient(activity, options);
    }

    /**
     * Requests games sign-in with the profile and an ID token for the configured client ID; that
     * token is what GooglePlayCredential later exposes. An unset ID falls back to an empty
     * default, which counts as blank and yields null.
     */
    private GoogleSignInOptions buildSignInOptions(Context context) {
        String clientID = SdkInfo.getValueOrDefault(SdkInfo.SdkKey.KEY_GOOGLE_PLAY_GAMES_CLIENT_ID, context, "");
        if (StringUtil.isBlank(clientID)) {
            return null;
        }

        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN)
                .requestProfile()
                .requestIdToken(clientID)
                .build();

        return gso;
    }

    /**
     * 用于转发 onActivityResult 事件，处理了登录请求码时返回 true
     */
    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Any other request code is left to the caller and returns false; RC_SIGN_IN is always
        // consumed and returns true, even when no callback is waiting.
        if (requestCode == RC_SIGN_IN) {
            // Taking and clearing the pending callback before any branch means each launch is
            // answered at most once; a repeated delivery finds null and reports to no one.
            LoginCallback<GooglePlayCredential> callback = pendingCallback;

            pendingCallback = null;

            // Parses the sign-in result from the returned Intent; a null result fails with code
            // 10017 and domain code 0.
            GoogleSignInResult signInResult = Auth.GoogleSignInApi.getSignInResultFromIntent(data);

            if (signInResult == null) {
                if (callback != null) {
                    callback.onFail(BranelinSDKError.newBuilder(10017).setClientMessage("SignInGoogleOnActivityFailResultIsNull").setDomainCode(0).setDomainMessage("google sign result is null").setErrorDomain("SDKErrorDomainSDKClient").build());
                }
                return true;
            }

            if (signInResult.isSuccess()) {
                GoogleSignInAccount signInAccount = signInResult.getSignInAccount();
                if (callback != null) {
                    callback.onSuccess(new GooglePlayCredential(signInAccount));
                }
            } else {
                if (callback != null) {
                    int statusCode = signInResult.getStatus().getStatusCode();
                    LogUtil.e("Google---onActivityResult:" + statusCode);
                    // Both cancel status codes map to onCancel, which GoogleLoginTask turns into a
                    // LoginResult marked cancelled.
                    if (statusCode == GoogleSignInStatusCodes.SIGN_IN_CANCELLED
                            || signInResult.getStatus().getStatusCode() == GoogleSignInStatusCodes.CANCELED) {
                        callback.onCancel();
                    } else if (statusCode == 7) {
                        String message = signInResult.getStatus().getStatusMessage();
                        if (message == null || message.isEmpty()) {
                            message = "sign in Google game error-1--statusCode:" + statusCode;
                        }
                        callback.onFail(BranelinSDKError.newBuilder(10018).setClientMessage("SignInGoogleOnActivityFail").setDomainCode(signInResult.getStatus().getStatusCode()).setDomainMessage(message).setErrorDomain("SDKErrorDomainSDKClient").build());
                    } else {
                        String message = signInResult.getStatus().getStatusMessage();
                        if (message == null || message.isEmpty()) {
                            message = "sign in Google game error-2--statusCode:" + statusCode;
                        }
                        callback.onFail(BranelinSDKError.newBuilder(10017).setClientMessage("SignInGoogleOnActivityFail").setDomainCode(signInResult.getStatus().getStatusCode()).setDomainMessage(message).setErrorDomain("SDKErrorDomainSDKClient").build());
                    }
                }
            }
            return true;
        }
        return false;
    }

    @Override
    public void login(Activity activity, LoginCallback<GooglePlayCredential> callback) {
        startLoginTask(activity, false, callback);
    }

    /**
     * Runs GoogleLoginTask and translates its TaskResult: an error goes to onFail, a cancelled
     * result to onCancel, and otherwise the account is wrapped in a new GooglePlayCredential. With
     * a null callback the task still runs and only its outcome is dropped.
     */
    private void startLoginTask(Activity activity, boolean isSilent, LoginCallback<GooglePlayCredential> callback) {
        BaseTask.executeTask(GoogleLoginTask.class, new LoginStartInfo(activity, isSilent), new BaseTask.TaskCallback<LoginResult>() {
            @Override
            public void onFinished(TaskResult<LoginResult> taskResult) {
                if (callback == null) {
                    return;
                }

                if (taskResult.isError()) {
                    callback.onFail(taskResult.getError());
                } else if (taskResult.getData().isCancelled()) {
                    callback.onCancel();
                } else {
                    callback.onSuccess(new GooglePlayCredential(taskResult.getData().getAccount()));
                }
            }
        });
    }

    /**
     * Runs GoogleLogoutTask and maps an error to onFail and any other result to onSuccess.
     */
    @Override
    public void logout(Activity activity, LogoutCallback callback) {
        BaseTask.executeTask(GoogleLogoutTask.class, new TaskStartInfo(activity), new BaseTask.TaskCallback<Object>() {
            @Override
            public void onFinished(TaskResult<Object> taskResult) {
                if (callback == null) {
                    return;
                }

                if (taskResult.isError()) {
                    callback.onFail(taskResult.getError());
                } else {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Takes the silent path of GoogleLoginTask, which goes through failSilentSignIn and so ends in
     * onFail with code 10017.
     */
    @Override
    public void silentLogin(Activity activity, LoginCallback<GooglePlayCredential> callback) {
        startLoginTask(activity, true, callback);
    }
}
