/*
 * Runs Facebook login as an SDK task. login and silentLogin both start a FacebookLoginTask with
 * the activity and a silent flag, then map the task result to the caller's onFail, onCancel or
 * onSuccess with a FacebookAuthInfo. A silent call reuses an unexpired cached token. Any other
 * call logs out of Facebook and starts an interactive read-permission login, whose CallbackManager
 * is stored on the singleton. The host activity must pass its results to onActivityResult for that
 * interactive login to finish. Both paths fetch the user's profile with a Graph me request before
 * the task completes.
 */
package com.branelin.sdk.auth.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.base.util.LogUtil;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.Profile;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLoginProvider extends AccountAuthenticator<FacebookAuthInfo> {

    /**
     * The instance is built when InstanceHolder is first loaded, and class initialisation runs
     * once.
     */
    public static FacebookLoginProvider getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The login task sets this just before each interactive login. Until then it is null, and
     * onActivityResult forwards nothing.
     */
    private CallbackManager callbackManager = null;


    /**
     * This never calls the callback. In the shown code the Facebook session is cleared only inside
     * the login task: before an interactive login and after an authorization error.
     */
    @Override
    public void logout(Activity context, LogoutCallback callback) {
    }

    /**
     * 启动登录任务
     */
    private void startLoginTask(Activity context, boolean silent, final LoginCallback<FacebookAuthInfo> callback) {
        // The result is checked in this order: error, then cancelled, then success. A cancelled
        // result carries no token, so the cancel check must come before a FacebookAuthInfo is
        // built from it.
        BaseTask.executeTask(FacebookLoginTask.class, new FacebookStartInfo(context, silent), new BaseTask.TaskCallback<FacebookLoginResult>() {
            @Override
            public void onFinished(TaskResult<FacebookLoginResult> facebookLoginResultTaskResult) {
                // A null callback still runs the whole task, including any login screen, but the
                // outcome is discarded.
                if (callback == null) {
                    return;
                }
                if (facebookLoginResultTaskResult.isError()) {
                    callback.onFail(facebookLoginResultTaskResult.getError());
                } else {
                    if (facebookLoginResultTaskResult.getData().isCancelled()) {
                        callback.onCancel();
                    } else {
                        FacebookLoginResult result = facebookLoginResultTaskResult.getData();
                        callback.onSuccess(new FacebookAuthInfo(result.getAccessToken(), result.getAvatarUrl(), result.getName()));
                    }
                }
            }
        });
    }

    public void setCallbackManager(CallbackManager callbackManager) {
        this.callbackManager = callbackManager;
    }

    @Override
    public void login(Activity context, LoginCallback<FacebookAuthInfo> callback) {
        startLoginTask(context, false, callback);
    }

    @Override
    public void silentLogin(Activity context, LoginCallback<FacebookAuthInfo> callback) {
        startLoginTask(context, true, callback);
    }

    public CallbackManager getCallbackManager(){
        return this.callbackManager;
    }

    /**
     * Forwards the result to the manager the last interactive login registered, which calls the
     * matching FacebookCallback. It returns true whether or not a manager was set.
     */
    public boolean onActivityResult(Activity context, int requestCode, int resultCode, Intent data) {
        if (callbackManager != null) {
            callbackManager.onActivityResult(requestCode, resultCode, data);
        }
        return true;
    }

    /**
     * facebook登录
     */
    public static class FacebookLoginTask extends AbstractLoginTask<FacebookStartInfo, FacebookLoginResult> {

        /**
         * The context is checked first because the interactive path casts it to Activity to launch
         * the login screen. A missing or non-Activity context fails the task with code 4 before
         * any event is logged.
         */
        @Override
        protected void doExecute(FacebookStartInfo startInfo, BaseTask<FacebookStartInfo, FacebookLoginResult>.TaskCompleter finisher) {
            if (startInfo.getContext() == null) {
                BranelinSDKError e = BranelinSDKError.newBuilder(4)
                        .setMessage("contextEmpty")
                        .setDomain("SDKErrorDomainSDKClient")
                        .build();
                finisher.fail(e);
                return;
            }

            if (!(startInfo.getContext() instanceof Activity)) {
                BranelinSDKError e = BranelinSDKError.newBuilder(4)
                        .setMessage("contextNotActivity:" + startInfo.getContext().getClass().getName())
                        .setDomain("SDKErrorDomainSDKClient")
                        .build();
                finisher.fail(e);
                return;
            }

            BranelinSDKEvents.logSDKInfo("SDK_FacebookLogin",
                    new BranelinSDKModuleInfo("sdk", "facebooklogin"));

            final AccessToken token = AccessToken.getCurrentAccessToken();
            // The cached token is reused only when it exists, has not expired and the call is
            // silent. Every non-silent call goes interactive even when a valid token exists.
            boolean isLoggedIn = token != null && !token.isExpired();
            if (isLoggedIn && startInfo.isSilent()) {
                LogUtil.i("Facebook has exist AccessToken---" + token.getToken());
                final GraphRequest request = GraphRequest.newMeRequest(token, new GraphRequest.GraphJSONObjectCallback() {
                    @Override
                    public void onCompleted(JSONObject object, GraphResponse response) {
                        // Name and URL stay empty strings when the Graph call yields no JSON
                        // object, and the task still completes with the cached token.
                        String name = "", url = "";
                        if (object != null) {
                            String id = object.optString("id");
                            String first_name = object.optString("first_name");
                            String middle_name = object.optString("middle_name");
                            String last_name = object.optString("last_name");
                            name = object.optString("name");
                            object.optString("gender");
                            object.optString("email");
                            JSONObject pictureObj = object.optJSONObject("picture");
                            // The avatar URL is read from the nested picture.data.url of the
                            // response.
                            JSONObject dateObj = pictureObj.optJSONObject("data");
                            url = dateObj.optString("url");
                            String profileLink = object.optString("link");

                            object.optString("locale");
                            // The fetched fields become the current Profile, which other Facebook
                            // SDK code can read.
                            Profile profile = new Profile(
                                    id,
                                    first_name,
                                    middle_name,
                                    last_name,
                                    url,
                                    profileLink == null ? null : Uri.parse(profileLink));
                            Profile.setCurrentProfile(profile);


                        }
                        // The task completes only when the asynchronous Graph request returns, so
                        // the caller's callback waits for the profile fetch.
                        finisher.complete(new FacebookLoginResult(token, url, name));
                    }
                });
                Bundle parameters = new Bundle();
                // The fields parameter selects which profile fields the me request returns,
                // including those read back above.
                parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,middle_name,last_name");
                request.setParameters(parameters);
                request.executeAsync();


            } else {
                // Logging out first clears any cached token and profile, so the interactive login
                // starts without the old session.
                if ((LoginManager.getInstance() != null)) {
                    LogUtil.i("facebook remove userCache");
                    LoginManager.getInstance().logOut();
                }
                // Each attempt gets a new manager. The callback below is bound to it, and results
                // reach that callback only if onActivityResult forwards them to this same manager.
                CallbackManager callbackManager = CallbackManager.Factory.create();

                LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(final LoginResult loginResult) {
                        // The token comes from this login result, not from the cache, and then the
                        // same Graph profile fetch as the silent path runs.
                        final AccessToken accessToken = loginResult.getAccessToken();
                        LogUtil.i("Facebook Login onSuccess---" + accessToken.getToken());
                        final GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                String name = "", url = "";
                                if (object != null) {
                                    String id = object.optString("id");
                                    String first_name = object.optString("first_name");
                                    String middle_name = object.optString("middle_name");
                                    String last_name = object.optString("last_name");
                                    name = object.optString("name");
                                    object.optString("gender");
                                    object.optString("email");
                                    JSONObject pictureObj = object.optJSONObject("picture");
                                    JSONObject dateObj = pictureObj.optJSONObject("data");
                                    url = dateObj.optString("url");
                                    String profileLink = object.optString("link");
                                    object.optString("locale");
                                    Profile profile = new Profile(
                                            id,
                                            first_name,
                                            middle_name,
                                            last_name,
                                            url,
                                            profileLink == null ? null : Uri.parse(profileLink));
                                    Profile.setCurrentProfile(profile);
                                }
                                finisher.complete(new FacebookLoginResult(accessToken, url, name));
                            }
                        });
                        Bundle parameters = new Bundle();
                        parameters.putString("fields", "id,name,link,gender,birthday,email,picture,locale,updated_time,timezone,age_range,first_name,middle_name,last_name");
                        request.setParameters(parameters);
                        request.executeAsync();
                    }

                    @Override
                    public void onCancel() {
                        LogUtil.i("Facebook Login cancel");
                        // A cancel completes the task rather than failing it. The result is
                        // flagged cancelled and has no token, and startLoginTask turns it into
                        // onCancel.
                        finisher.complete(new FacebookLoginResult().setCancelled(true));
                    }

                    @Override
                    public void onError(FacebookException error) {

                        LogUtil.e("Facebook Login onError:" + error.toString());

                        // 撤销授权
                        if (error instanceof FacebookAuthorizationException) {
                            // An authorization failure drops any cached token, so the next attempt
                            // does not reuse it.
                            if (AccessToken.getCurrentAccessToken() != null) {
                                LoginManager.getInstance().logOut();
                            }
                            LogUtil.e("facebook login exception:" + error);
                        }
                        // Every Facebook error, authorization or not, fails the task with code
                        // 10058, carrying the Facebook message and the exception as cause.
                        BranelinSDKError e = BranelinSDKError.newBuilder(10058)
                                .setMessage(error.getMessage())
                                .setCause(error)
                                .setDomain("SDKErrorDomainSDKClient")
                                .build();
                        finisher.fail(e);
                    }
                });

                // The manager is stored before the login screen opens, so forwarded results reach
                // this attempt's callback. A later attempt replaces it.
                FacebookLoginProvider.getInstance().setCallbackManager(callbackManager);
                // Requests the public_profile, email and user_friends read permissions from the
                // start info's context, already checked to be an Activity.
                LoginManager.getInstance().logInWithReadPermissions((Activity) startInfo.getContext(),
                        Arrays.asList("public_profile", "email", "user_friends"));
            }
        }

        @Override
        public String getTaskName() {
            return "FacebookLoginTask";
        }
    }


    private static class InstanceHolder {
        static FacebookLoginProvider instance = new FacebookLoginProvider();
    }

    /**
     * Adds the silent flag to the context that TaskStartInfo holds. The one-argument constructor
     * makes a non-silent start.
     */
    static class FacebookStartInfo extends TaskStartInfo {
        boolean silent = false;

        public FacebookStartInfo(Context context) {
            this(context, false);
        }

        public boolean isSilent() {
            return silent;
        }

        public FacebookStartInfo(Context context, boolean silent) {
            super(context);
            this.silent = silent;
        }
    }

    /**
     * Either a success holding token, avatar URL and name, or a cancel marker built with the
     * no-argument constructor, whose three values stay null.
     */
    private static class FacebookLoginResult {
        private AccessToken accessToken;
        boolean cancelled = false;

        private String avatarUrl;
        private String name;

        public FacebookLoginResult(AccessToken accessToken, String avatarUrl, String name) {
            this.accessToken = accessToken;
            this.avatarUrl = avatarUrl;
            this.name = name;
        }

        public FacebookLoginResult setAccessToken(AccessToken accessToken) {
            this.accessToken = accessToken;
            return this;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getName() {
            return name;
        }

        public boolean isCancelled() {
            return cancelled;
        }

        public AccessToken getAccessToken() {
            return accessToken;
        }

        public FacebookLoginResult() {
        }

        public FacebookLoginResult setCancelled(boolean cancelled) {
            this.cancelled = cancelled;
            return this;
        }
    }

    public abstract static class AbstractLoginTask<StartInfo extends TaskStartInfo, FinishMessage>
            extends SingleTask<StartInfo, FinishMessage> {

        @Override
        protected Class<? extends SingleTask> getTaskKey() {
            // Every subclass reports AbstractLoginTask.class rather than its own class, so all
            // login tasks built on it give SingleTask one shared key.
            return AbstractLoginTask.class;
        }

    }


}
