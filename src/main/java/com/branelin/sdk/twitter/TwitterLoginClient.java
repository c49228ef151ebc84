/*
 * Runs Twitter login as a task and reports the outcome as a TwitterAuthInfo. login and silentLogin
 * go through startLoginTask into TwitterLoginTask, which decrypts the stored consumer key pair,
 * initializes the Twitter kit with it and starts TwitterAuthClient.authorize on the Activity. The
 * auth client the task creates is kept on the singleton, and the host Activity's results are
 * routed to it through onActivityResult. setEncryptedKey has to be called before a login, since
 * the task reads encryptedKey from the singleton.
 */
package com.branelin.sdk.twitter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.encrypt.AESencryptUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.DefaultLogger;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterApiClient;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterAuthException;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.models.User;

public class TwitterLoginClient extends AccountAuthenticator<TwitterAuthInfo> {
	/**
	 * Set by the login task once authorize starts; while null, onActivityResult passes nothing on.
	 */
	private TwitterAuthClient authClient = null;
	/**
	 * Encrypted consumer key and secret, read directly by TwitterLoginTask at each login.
	 */
	private String encryptedKey;

	private static class TwitterClientHolder {
		static TwitterLoginClient instance = new TwitterLoginClient();
	}

	public static TwitterLoginClient getInstance() {
		return TwitterClientHolder.instance;
	}

	/**
	 * Called from the login failure path when the error is a TwitterAuthException; with no active
	 * session it does nothing.
	 */
	private static void clearSession() {
		TwitterSession session = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
		if (session != null) {
			TwitterCore.getInstance().getSessionManager().clearActiveSession();
		}
	}

	/**
	 * Verifies the active session's credentials, asking for email, and only logs the returned
	 * profile fields; with no session no request is made.
	 */
	private static void verifyUser() {
		TwitterSession session = (TwitterSession) TwitterCore.getInstance().getSessionManager().getActiveSession();
		if (session == null) {
			return;
		}

		TwitterApiClient twitterApiClient = new TwitterApiClient(session);
		twitterApiClient.getAccountService().verifyCredentials(Boolean.FALSE, Boolean.FALSE, Boolean.TRUE)
				.enqueue(new Callback<User>() {
					@Override
					public void success(Result<User> result) {
						User user = (User) result.data;
						String img_url = user.profileImageUrl;
						// Dropping "_normal" from the profile image URL gives the full-size image
						// name, e.g. photo_normal.jpg becomes photo.jpg.
						String bigImg = img_url.replace("_normal", "");
						String userId = user.idStr;
						String userName = user.name;
						String email = user.email;
						String description = user.description;
						String msg = "userName = " + userName + "\t" + "idStr = " + userId + "\t" + "email = " + email;
						LogUtil.d(String.format("twitter user info:%s,%s,%s,%s,%s", userName, userId, email, bigImg, description));
					}

					@Override
					public void failure(TwitterException exception) {
						exception.printStackTrace();
					}
				});
	}

	/**
	 * On success a TwitterAuthInfo is built from the task's TwitterUserInfo; the slient flag only
	 * goes into the start info and does not change how the result is reported.
	 */
	private void startLoginTask(final Activity activity, final boolean slient, final AccountAuthenticator.LoginCallback<TwitterAuthInfo> callback) {
		BaseTask.executeTask(TwitterLoginTask.class, new TwitterLoginStartInfo(activity, slient),
				new BaseTask.TaskCallback<TwitterUserInfo>() {
					@Override
					public void onFinished(TaskResult<TwitterUserInfo> result) {
						if (callback == null) {
							return;
						}
						if (result.isError()) {
							callback.onFail(result.getError());
						} else {
							TwitterUserInfo re = result.getData();
							TwitterAuthInfo authInfo = new TwitterAuthInfo(re.getToken(), re.getTokenSecret(), re.getUserName(), re.getUserId());

							callback.onSuccess(authInfo);
						}
					}
				});
	}

	public String getEncryptedKey() {
		return encryptedKey;
	}

	@Override
	public void login(Activity activity, LoginCallback<TwitterAuthInfo> callback) {
		startLoginTask(activity, false, callback);
	}

	@Override
	public void silentLogin(Activity activity, LoginCallback<TwitterAuthInfo> callback) {
		startLoginTask(activity, true, callback);
	}

	public void setEncryptedKey(String key) {
		encryptedKey = key;
	}

	public void setAuthClient(TwitterAuthClient c) {
		authClient = c;
	}

	/**
	 * Returns true whether or not an auth client has been stored.
	 */
	public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
		if (authClient != null) {
			authClient.onActivityResult(requestCode, resultCode, data);
		}
		return true;
	}

	private void releaseAuth() {
	}

	@Override
	public void logout(Activity activity, LogoutCallback callback) {
	}

	private static class TwitterUserInfo {
		private String token;
		private String tokenSecret;
		private String userId;
		private String userName;

		public TwitterUserInfo(String token, String tokenSecret, String userName, String userId) {
			this.token = token;
			this.tokenSecret = tokenSecret;
			this.userName = userName;
			this.userId = userId;
		}

		public String getToken() {
			return this.token;
		}

		public String getTokenSecret() {
			return this.tokenSecret;
		}

		public String getUserId() {
			return this.userId;
		}

		public String getUserName() {
			return this.userName;
		}
	}

	/**
	 * Returning the abstract base class as key gives every Twitter login task the same key in
	 * SingleTask.
	 */
	public static abstract class BaseTwitterLoginTask<StartInfo extends TaskStartInfo, FinishMessage> extends SingleTask<StartInfo, FinishMessage> {
		public BaseTwitterLoginTask() {
		}

		@Override
		protected Class<? extends SingleTask> getTaskKey() {
			return BaseTwitterLoginTask.class;
		}
	}

	public static class TwitterLoginTask extends BaseTwitterLoginTask<TwitterLoginStartInfo, TwitterUserInfo> {

		@Override
		protected void doExecute(final TwitterLoginStartInfo startInfo, final BaseTask<TwitterLoginStartInfo, TwitterUserInfo>.TaskCompleter finisher) {
			if (startInfo.getContext() == null) {
				finisher.fail(BranelinSDKError.newBuilder(4).message("contextEmpty").domain("SDKErrorDomainSDKClient").build());
				return;
			}

			if (!(startInfo.getContext() instanceof Activity)) {
				finisher.fail(BranelinSDKError.newBuilder(4).message("contextNotActivity:" + startInfo.getContext().getClass().getName()).domain("SDKErrorDomainSDKClient").build());
				return;
			}
			LogUtil.d("twitter login start");
			BranelinSDKEvents.logSDKInfo("SDK_TwitterLogin", new BranelinSDKModuleInfo("sdk", "twitterlogin"));
			String sKey = null;
			try {
				// A decrypt failure is only printed; it leaves sKey null and ends in the blank-key
				// failure below.
				AESencryptUtil aesUtil = new AESencryptUtil("YOUR_16_BYTE_KEY");
				sKey = aesUtil.decrypt(TwitterLoginClient.getInstance().encryptedKey);
			}catch (Exception e) {
				e.printStackTrace();
			}
			// A blank or undecryptable key fails with code 4 before Twitter is initialized.
			if(StringUtil.isBlank(sKey)){
				finisher.fail(BranelinSDKError.newBuilder(4).message("twitter key is null").domain("SDKErrorDomainSDKClient").build());
				return; 
			}
			// the decrypted value holds the consumer key and secret separated by whitespace
			String[] key = sKey.split("\\s+");	
			String twitterKey = key[0];
			String twitterSecret = key[1];
			// Initialization runs on every login attempt, with a fresh TwitterAuthConfig built
			// from the decrypted pair and debug off.
			Twitter.initialize(new TwitterConfig.Builder(startInfo.getContext())
					.logger(new DefaultLogger(Log.DEBUG))
					.twitterAuthConfig(new TwitterAuthConfig(twitterKey, twitterSecret))
					.debug(false)
					.build());

			TwitterAuthClient authClient = new TwitterAuthClient();
			// authorize returns before the user finishes; the task completes later from one of
			// these callbacks.
			authClient.authorize((Activity) startInfo.getContext(), new Callback<TwitterSession>() {
				@Override
				public void success(Result<TwitterSession> result) {
					TwitterAuthToken authToken = (TwitterAuthToken) ((TwitterSession) result.data).getAuthToken();
					String token = authToken.token;
					String secret = authToken.secret;
					String name = ((TwitterSession) result.data).getUserName();
					// The numeric user ID becomes a string by concatenation, e.g. 12345 becomes
					// "12345".
					String id = ((TwitterSession) result.data).getUserId() + "";
					LogUtil.i(String.format("twitter login successful userName:%s,userId:%S",name, id));
					finisher.complete(new TwitterUserInfo(token, secret, name, id));
				}

				@Override
				public void failure(TwitterException exception) {
					LogUtil.e("twitter login fail:" + exception);
					// Only auth exceptions clear the active session; other failures keep it. Both
					// map to code 10073 with the exception as cause.
					if (exception instanceof TwitterAuthException) {
						TwitterLoginClient.clearSession();
					}
					BranelinSDKError error = BranelinSDKError.newBuilder(10073).message(exception.getMessage()).cause(exception).domain("SDKErrorDomainSDKClient").build();
					finisher.fail(error);
					exception.printStackTrace();
				}
			});
		
			// Stored after authorize starts so onActivityResult can pass the returned result to
			// this client; each later login replaces it.
			TwitterLoginClient.getInstance().setAuthClient(authClient);
		}

		@Override
		public String getTaskName() {
			return "TwitterLoginTask";
		}

	}

	static class TwitterLoginStartInfo extends TaskStartInfo {
		boolean silent = false;

		/**
		 * Defaults to a non-silent start.
		 */
		public TwitterLoginStartInfo(Context ctx) {
			this(ctx, false);
		}

		public boolean isSilent() {
			return this.silent;
		}

		public TwitterLoginStartInfo(Context ctx, boolean silent) {
			super(ctx);
			this.silent = silent;
		}
	}
}
