/*
 * Drives Facebook sign-in and sign-out for the SDK through tasks started with BaseTask.runTask.
 * login and silentLogin both start a FacebookLoginTask. That task registers a fresh
 * CallbackManager on this singleton, requests public_profile and email read permissions, and on
 * success fetches id, name and email with a Graph "me" request before it finishes. The host
 * Activity must forward onActivityResult here so that the stored CallbackManager can deliver the
 * login result. The listener then receives success with a FacebookAccount, a cancel, or a failure.
 */
package com.branelin.sdk.login.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookAuthorizationException;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.valderia.core.utils.LogUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.login.BaseAdditionLoginManager;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.BaseTaskStartInfo;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;

import java.util.Arrays;

import org.json.JSONObject;

public class FacebookLoginManager extends
		BaseAdditionLoginManager<FacebookAccount> {

	/**
	 * Passed into every FacebookAccount built after a successful login.
	 */
	private String bonus;

	/**
	 * Holder class: the singleton is created on the first getInstance call, and JVM class
	 * initialization guarantees only one instance is created.
	 */
	private static class Instance {
		static FacebookLoginManager instance = new FacebookLoginManager();
	}

	public static FacebookLoginManager getInstance() {
		return Instance.instance;
	}

	public void init(String bonus) {
		this.bonus = bonus;
	}

	@Override
	public void login(Activity context,
			AdditionLoginListener<FacebookAccount> loginListener) {

		startLoginTask(context, false, loginListener);
	}

	@Override
	public void silentLogin(final Activity context,
			AdditionLoginListener<FacebookAccount> loginListener) {

		startLoginTask(context, true, loginListener);
	}

	@Override
	public void logout(Activity context, final AdditionLogoutListener logoutListener) {
		
		// Maps the logout task's result onto the listener. A null listener simply drops the
		// result.
		BaseTask.runTask(FaceBookLogoutTask.class, new BaseTaskStartInfo(context) ,  new BaseTask.FinishListner<Object>() {

			@Override
			public void onFinish(TaskResult<Object> result) {
				if(logoutListener == null) {
					return;
				}
				
				if(result.isError()) {
					logoutListener.onFail(result.getErrorResult());
				}
				else {
					logoutListener.onSucceed();
				}
				
			}
		});
		
	}
	
	private void innerLogout(AdditionLogoutListener logoutListener) {
		AccessToken accessToken = AccessToken.getCurrentAccessToken();
		// Only a live, unexpired token triggers logOut. Success is reported either way, so this
		// path never reports failure.
		boolean hasLoggedIn = accessToken != null && !accessToken.isExpired();

		if (hasLoggedIn) {
			LoginManager.getInstance().logOut();
			AccessToken.setCurrentAccessToken(null);
		}
		
		logoutListener.onSucceed();
	}

	// 由于FacebookSDK任何权限的请求都必须通过
	// callbackManager.onActivityResult(requestCode, resultCode, data);
	// 这个接口来接收结果，所以需要把onActivityResult转发到这里
	private CallbackManager callbackManager = null;

	public void setCallbackManager(CallbackManager callbackManager) {
		this.callbackManager = callbackManager;
	}

	private void startLoginTask(final Activity context, boolean silently,
			final AdditionLoginListener<FacebookAccount> mloginListener) {

		getInstance().init(bonus);

		BaseTask.runTask(FacebookLoginTask.class, new FacebookLoginStartInfo(
				context, silently),
				new BaseTask.FinishListner<FacebookLoginFinishMessage>() {

					@Override
					public void onFinish(
							TaskResult<FacebookLoginFinishMessage> result) {
						if (mloginListener == null) {
							return;
						}

						if (result.isError()) {
							mloginListener.onFail(result.getErrorResult());
						} else {
							// Cancel is checked first because a cancel message carries no token or
							// profile fields.
							if (result.getFinishResult().isCancel()) {
								mloginListener.onCancel();
							} else {

								FacebookLoginFinishMessage message = result
										.getFinishResult();
								// Any profile field the Graph callback failed to read arrives here
								// as an empty string.
								FacebookAccount account = new FacebookAccount(
										message.getAccessToken(),
										message.getAvatar(),
										message.getNickName(),
										message.getEmail(), bonus);

								mloginListener.onSucceed(account);
							}
						}
					}
				});

	}

	/**
	 * Returns true whether or not a CallbackManager was set. Without one, the result is dropped.
	 */
	public boolean onActivityResult(Activity activity, int requestCode,
			int resultCode, Intent data) {
		if (callbackManager != null) {
			callbackManager.onActivityResult(requestCode, resultCode, data);
		}
		return true;
	}

	/**
	 * Clears the Facebook session through innerLogout and finishes with a null result.
	 */
	public static class FaceBookLogoutTask extends FacebookAccountBaseTask<BaseTaskStartInfo, Object> {

		@Override
		protected void onStart(BaseTaskStartInfo startInfo,
				final CallbackHelper callbackHelper) {
			getInstance().innerLogout(new AdditionLogoutListener() {

				@Override
				public void onSucceed() {
					callbackHelper.onFinish(null);
				}

				@Override
				public void onFail(BranelinSDKError branelinSDKError) {
					callbackHelper.onError(branelinSDKError);
				}
			});
		}

		@Override
		public String getTaskName() {
			return null;
		}
	}

	public static class FacebookLoginTask
			extends
			FacebookAccountBaseTask<FacebookLoginStartInfo, FacebookLoginFinishMessage> {

		@Override
		protected void onStart(FacebookLoginStartInfo startInfo,
				final CallbackHelper callbackHelper) {
			// Runs two checks in order, a null context and then a non-Activity context, and both
			// report error 100002, because the Facebook login call below needs an Activity.
			if (startInfo.getContext() == null) {

				callbackHelper.onError(BranelinSDKError
						.newBuilder(100002)
						.setClientMessage("contextEmpty")
						.setErrorDomain("SDKErrorDomainSDKClient").build());

				return;
			}

			if (!(startInfo.getContext() instanceof Activity)) {

				callbackHelper
						.onError(BranelinSDKError
								.newBuilder(100002)
								.setClientMessage(
										"contextNotActivity:"
												+ startInfo.getContext()
														.getClass().getName())
								.setErrorDomain("SDKErrorDomainSDKClient")
								.build());

				return;
			}

			BranelinSDKEvents.logSDKInfo(
					"SDK_FacebookLogin",
					new BranelinSDKModuleInfo("sdk",
							"facebooklogin"));// 自定义统计事件
			// Facebook Login

			CallbackManager callbackManager = CallbackManager.Factory.create();
			FacebookLoginManager.getInstance().setCallbackManager(
					callbackManager);
			LoginManager loginManager = LoginManager
			.getInstance();
			// The callback is registered before logInWithReadPermissions so that the login result
			// has a receiver when it arrives.
			loginManager.registerCallback(callbackManager,
					new FacebookCallback<LoginResult>() {

						// 成功授权
						@Override
						public void onSuccess(LoginResult loginResult) {
							LogUtil.i("FacebookLoginManager 1");

							final AccessToken mAccessToken = loginResult
									.getAccessToken();
							GraphRequest mGraphRequest = GraphRequest
									.newMeRequest(
											mAccessToken,
											new GraphRequest.GraphJSONObjectCallback() {

												@Override
												public void onCompleted(
														JSONObject object,
														GraphResponse response) {

													String email = "";
													String name = "";
													String profileImageUrl = "";
													// Reading stops at the first missing field. For
													// example, if email is absent, getString throws,
													// name and avatar also stay empty, and the task
													// still finishes with the token. A null object is
													// caught the same way.
													try {
														email = object
																.getString("email");

														name = object
																.getString("name");

														// Builds the large profile picture URL from the user
														// id rather than requesting it from Graph.
														profileImageUrl = "https://graph.facebook.com/"
																+ object.getString("id")
																+ "/picture?type=large";

														// 拿到头像以及用户名，邮箱后再返回
														LogUtil.i("FacebookLoginManager email:"
																+ email
																+ " name:"
																+ name
																+ " profileImageUrl:"
																+ profileImageUrl);
													} catch (Exception e) {
														e.printStackTrace();
														LogUtil.i("FacebookLoginManager 2:"
																+ e);
													}

													callbackHelper
															.onFinish(new FacebookLoginFinishMessage(
																	mAccessToken,
																	profileImageUrl,
																	name, email));
												}
											});

							// 想要拿到的字段【附加请求】
							Bundle parameters = new Bundle();
							// Asks Graph for exactly the three fields the callback above reads.
							parameters.putString("fields", "id,name,email");

							mGraphRequest.setParameters(parameters);
							mGraphRequest.executeAsync();
						}

						// 取消授权
						@Override
						public void onCancel() {
							LogUtil.i("FacebookLoginManager 3");

							// A cancel finishes the task normally rather than as an error, with
							// only the cancel flag set.
							callbackHelper
									.onFinish(new FacebookLoginFinishMessage()
											.setCancel(true));

						}

						// 授权失败【请求错误】
						@Override
						public void onError(FacebookException error) {

							// On an authorization error, any stored token is cleared so the next
							// attempt starts without a session.
							if (error instanceof FacebookAuthorizationException) {
								if (AccessToken.getCurrentAccessToken() != null) {
									LoginManager.getInstance().logOut();
									AccessToken.setCurrentAccessToken(null);
								}
							}

							LogUtil.e("Facebook Login onError:"
									+ error.toString());

							// Wraps the failure as SDK error 102000, carrying Facebook's message.
							BranelinSDKError error2 = BranelinSDKError
									.newBuilder(102000)
									.setClientMessage(error.getMessage())
									.setErrorDomain("SDKErrorDomainSDKClient")
									.build();

							callbackHelper.onError(error2);
						}
					});

			// The cast holds because non-Activity contexts were rejected above.
			loginManager.logInWithReadPermissions((Activity) startInfo
					.getContext(),
					Arrays.asList(new String[] { "public_profile", "email" }));
		}

		@Override
		public String getTaskName() {
			return "FacebookLoginTask";
		}

	}

	/**
	 * Both the login and logout tasks inherit this class, so SingleTask receives the same tag for
	 * either.
	 */
	public static abstract class FacebookAccountBaseTask<StartInfo extends BaseTaskStartInfo, FinsishMessage>
			extends SingleTask<StartInfo, FinsishMessage> {

		@Override
		protected Class<? extends SingleTask> getSingleTag() {
			return FacebookAccountBaseTask.class;
		}

	}

	/**
	 * Carries the context and the silent flag; FacebookLoginTask does not read the flag.
	 */
	static class FacebookLoginStartInfo extends BaseTaskStartInfo {

		boolean silently = false;

		public FacebookLoginStartInfo(Context context, boolean silently) {
			super(context);
			this.silently = silently;
		}

		public FacebookLoginStartInfo(Context context) {
			this(context, false);
		}

		public boolean isSilently() {
			return silently;
		}

	}

	/**
	 * Holds either a cancel marker (the no-argument constructor plus setCancel) or the token with
	 * the profile fields.
	 */
	private static class FacebookLoginFinishMessage {

		private AccessToken accessToken;
		private String avatar;
		private String nickName;

		boolean cancel = false;
		private String email;

		public FacebookLoginFinishMessage() {

		}

		public FacebookLoginFinishMessage(AccessToken accessToken,
				String avatar, String nickName, String email) {

			this.accessToken = accessToken;
			this.avatar = avatar;
			this.nickName = nickName;
			this.email = email;
		}

		public AccessToken getAccessToken() {
			return accessToken;
		}

		public String getAvatar() {
			return avatar;
		}

		public String getNickName() {
			return nickName;
		}

		public boolean isCancel() {
			return cancel;
		}

		public String getEmail() {
			return email;
		}

		/**
		 * Returns this, so a message can be built and flagged in one expression.
		 */
		public FacebookLoginFinishMessage setCancel(boolean cancel) {
			this.cancel = cancel;
			return this;
		}
	}

}
