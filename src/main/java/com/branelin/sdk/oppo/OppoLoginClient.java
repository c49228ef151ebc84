/*
 * Runs OPPO game-center login as a task and reports the outcome to an AccountAuthenticator
 * callback. login and silentLogin both go through startLoginTask, which hands an
 * OppoLoginStartInfo to BaseTask.executeTask. OppoLoginTask checks that the context is an
 * Activity, calls GameCenterSDK.doLogin, then on its success doGetTokenAndSsoid, and completes
 * with an OppoLoginResult carrying an OppoAuthInfo. Each SDK or parse failure becomes a
 * BranelinSDKError with its own code, which startLoginTask passes on to onFail. The client is a
 * single instance reached through getInstance.
 */
package com.branelin.sdk.oppo;

import android.app.Activity;
import android.content.Context;

import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.account.AccountAuthenticator;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.SingleTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class OppoLoginClient extends AccountAuthenticator<OppoAuthInfo> {

	LoginCallback<OppoAuthInfo> callback = null;

	/**
	 * Holder idiom: the JVM creates the instance when getInstance first touches this class, so no
	 * locking is needed.
	 */
	private static class OppoClientHolder {
		static OppoLoginClient instance = new OppoLoginClient();
	}

	public static OppoLoginClient getInstance() {
		return OppoClientHolder.instance;
	}

	/**
	 * The slient flag only travels into the start info; the task callback picks onCancel or
	 * onSuccess from the result's own silent flag. With a null callback the outcome is dropped.
	 */
	private void startLoginTask(final Activity activity, final boolean slient,final LoginCallback<OppoAuthInfo> callback) {
		BaseTask.executeTask(OppoLoginTask.class, new OppoLoginStartInfo(activity, slient), new BaseTask.TaskCallback<OppoLoginResult>() {
			@Override
			public void onFinished(TaskResult<OppoLoginResult> result) {
				if (callback == null) {
					return ;
				}
				if (result.isError()) {
					callback.onFail(result.getError());
				} else {
					OppoLoginResult re = result.getData();
					// OppoLoginTask builds its result without calling setSilent, so a successful
					// run of the shown task reaches onSuccess.
					if (re.isSilent()) {
						callback.onCancel();
					} else {
						callback.onSuccess(re.getAuthInfo());
					}
				}
			}
		});
	}

	@Override
	public void login(Activity activity, LoginCallback<OppoAuthInfo> callback) {
		startLoginTask(activity, false, callback);
	}

	@Override
	public void silentLogin(Activity activity, LoginCallback<OppoAuthInfo> callback) {
		startLoginTask(activity, true, callback);
	}

	@Override
	public void logout(Activity activity, LogoutCallback callback) {

	}

	/**
	 * Task payload: the auth info plus a silent flag that startLoginTask maps to onCancel when
	 * true. Setters return this for chaining.
	 */
	private static class OppoLoginResult {
		OppoAuthInfo authInfo;
		boolean silent = false;

		public OppoAuthInfo getAuthInfo() {
			return authInfo;
		}

		public boolean isSilent() {
			return silent;
		}

		public OppoLoginResult setAuthInfo(OppoAuthInfo authInfo) {
			this.authInfo = authInfo;
			return this;
		}

		public OppoLoginResult setSilent(boolean silent) {
			this.silent = silent;
			return this;
		}
	}

	/**
	 * Returning the abstract base class rather than the concrete subclass gives every OPPO login
	 * task the same key in SingleTask.
	 */
	public static abstract class BaseOppoLoginTask<StartInfo extends TaskStartInfo, FinishMessage>
			extends SingleTask<StartInfo, FinishMessage> {

		@SuppressWarnings("rawtypes")
		@Override
		protected Class<? extends SingleTask> getTaskKey() {
			return BaseOppoLoginTask.class;
		}
	}

	public static class OppoLoginTask extends BaseOppoLoginTask<OppoLoginStartInfo, OppoLoginResult>{

		@Override
		protected void doExecute(final OppoLoginStartInfo startInfo, final BaseTask<OppoLoginStartInfo, OppoLoginResult>.TaskCompleter finisher) {

			// Both context checks fail with code 4 before any SDK call, so doLogin is only ever
			// given an Activity.
			if (startInfo.getContext() == null) {
				finisher.fail(BranelinSDKError.newBuilder(4).message("contextEmpty").domain("SDKErrorDomainSDKClient").build());
				return;
			}

			if (!(startInfo.getContext() instanceof android.app.Activity)) {
				finisher.fail(BranelinSDKError.newBuilder(4).message("contextNotActivity:" + startInfo.getContext().getClass().getName()).domain("SDKErrorDomainSDKClient").build());
				return;
			}
			// Double-brace HashMap: an anonymous subclass whose initializer puts the silent flag,
			// logged before the login attempt.
			BranelinSDKEvents.logSDKInfo("SDK_OppoNetLogin", new HashMap() {
				{
					put("isSilently",startInfo.isSilent());
				}
			}, new BranelinSDKModuleInfo("sdk", "opponetlogin"));
			// This try covers only exceptions thrown synchronously by doLogin itself; they are
			// reported as 10037, the same code as a login failure.
			try {
				// Two chained calls: doLogin first, and only on its success doGetTokenAndSsoid;
				// their failures map to 10037 and 10038, and a parse problem maps to 10039 with
				// the raw result as message.
				GameCenterSDK.getInstance().doLogin(startInfo.getContext(), new ApiCallback() {
					@Override
					public void onSuccess(final String loginResult) {
						GameCenterSDK.getInstance().doGetTokenAndSsoid(new ApiCallback() {
							@Override
							public void onSuccess(String result) {
								try {
									JSONObject LoginInfo = new JSONObject(result);
									String token =  LoginInfo.getString("token");
									try {
										// The token is URL-encoded as UTF-8 before storing, so a
										// '+' becomes %2B and '/' becomes %2F. Every Java platform
										// supports UTF-8, and if encoding did throw, the raw token
										// would be kept and login would still complete.
										token = URLEncoder.encode(token, "UTF-8");
									} catch (UnsupportedEncodingException e) {
										LogUtil.e("编码错误");
										e.printStackTrace();
									}
									// getString throws JSONException when a key is missing, which
									// sends the flow to the 10039 failure.
									String ssoid =  LoginInfo.getString("ssoid");
									OppoLoginResult re = new OppoLoginResult();
								 	re.setAuthInfo(new OppoAuthInfo(token,ssoid));
									finisher.complete(re);
								} catch (JSONException e) {
									e.printStackTrace();
									finisher.fail(BranelinSDKError.newBuilder(10039).message(result).domain("SDKErrorDomainSDKClient").build());
								}
							}
							@Override
							public void onFailure(String s, int i) {
								finisher.fail(BranelinSDKError.newBuilder(10038).message(s).domain("SDKErrorDomainSDKClient").build());
							}
						});
					}

					@Override
					public void onFailure(String s, int i) {
						finisher.fail(BranelinSDKError.newBuilder(10037).message(s).domain("SDKErrorDomainSDKClient").build());
					}
				});
			} catch (Exception ex) {
				ex.printStackTrace();
				finisher.fail(BranelinSDKError.newBuilder(10037).message(ex.getMessage()).domain("SDKErrorDomainSDKClient").build());
			}
		}

		@Override
		public String getTaskName() {
			return "OppoNetLoginTask";
		}
	}

	static class OppoLoginStartInfo extends TaskStartInfo {

		boolean silent = false;

		/**
		 * Defaults to a non-silent start.
		 */
		public OppoLoginStartInfo(Context ctx) {
			this(ctx, false);
		}


		public boolean isSilent() {
			return silent;
		}

		public OppoLoginStartInfo(Context ctx, boolean silent) {
			super(ctx);
			this.silent = silent;
		}
	}
}
