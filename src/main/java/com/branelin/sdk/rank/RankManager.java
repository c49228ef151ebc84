/*
 * Queries a ranking service page by page. getQuestParam builds a JSON body with the uid, page,
 * size and a timestamp in seconds and hands it to WebUtil.encryptSHA256. getRankQuery sends that
 * body with the shared headers through a retrying call and maps each outcome to a single listener
 * call. The single shared instance keeps no state between queries.
 */
package com.branelin.sdk.rank;

import com.base.IPublic;
import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.RankQueryApi;
import com.branelin.sdk.network.http.Call;
import com.branelin.sdk.network.http.Response2;
import com.branelin.sdk.network.model.ApiResult;
import com.branelin.sdk.network.model.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *************************************************************************
 * @文件描述：排行榜模块
 *************************************************************************
 */
public class RankManager implements IPublic {

	private static class RankManagerHolder {
		private static RankManager instance = new RankManager();
	}

	public static RankManager getInstance() {
		return RankManagerHolder.instance;
	}

	private RankManager() {

	}

	/** 排行榜回调 */
	public interface RankResListener extends IPublic {
			/**
			 * 成功
			 *
			 * @param rankStr 排行信息
			 */
			void onSuccessful(String rankStr);

			/**
			 * 失败
			 *
			 * @param error {@link BranelinSDKError}
			 */
			void onFail(BranelinSDKError error);
	}

	/**
	 * Each put has its own try, so a failure on one field still leaves the others set.
	 * encryptSHA256 runs after all four fields are present; its return value is not used, and the
	 * object passed to it is what gets returned.
	 */
	private JSONObject getQuestParam(String uid, int page,int size) {
		JSONObject paramObject = new JSONObject();
		try {
			paramObject.put("uid", uid);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			paramObject.put("page", page);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			paramObject.put("size", size);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		try {
			// Whole seconds, truncated: 12999 ms gives 12.
			paramObject.put("timestamp", System.currentTimeMillis() / 1000);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		WebUtil.encryptSHA256(paramObject);
		return paramObject;
	}

	/**
	 * The listener may be null; every outcome checks it before calling.
	 */
	public void getRankQuery(final String uid,int page,int size, final RankResListener callback) {
		final JSONObject param = getQuestParam(uid,page,size);
		LogUtil.d("RankManager getRankQuery request param:" + param);
		RequestParams.getInstance().executeWithRetry(ApiHostManager.rankService()
				.create(RankQueryApi.class)
				.request(HeaderManager.getInstance()
						.getHeadersMap(), param.toString()), new RequestParams.RetryCallback<ApiResult>() {
			@Override
			public void onResponse(Call<ApiResult> call, Response2<ApiResult> response) {
				// An HTTP success with a success status gives onSuccessful with the body's data
				// string. An HTTP success with any other status gives error 10014 carrying that
				// status. An unsuccessful HTTP code gives 10013 with the code, and a thrown
				// failure gives 10012 with the exception.
				if (response.isSuccessful()) {
					if (RequestParams.isSuccess(response.body().getStatus())) {
						String rankResponse = response.body().getData();
						LogUtil.d("RankManager getRankQuery result:" + rankResponse);
						if (null != callback) {
							callback.onSuccessful(rankResponse);
						}
					} else {
						// 请求失败
						if (null != callback) {
							callback.onFail(BranelinSDKError.newBuilder(10014)
									.setDescription("onLineParamNetworkError")
									.setUnderlyingErrorCode(response.body().getStatus().getCode())
									.setUnderlyingErrorMessage(response.body().getStatus().getMessage())
									.setDomain("SDKErrorDomainSDKServer")
									.build());
						}
					}
				} else {
					if (null != callback) {
						callback.onFail(BranelinSDKError.newBuilder(10013)
								.setDescription("onLineParamNetworkError")
								.setUnderlyingErrorCode(response.code())
								.setUnderlyingErrorMessage(null == response.body() ? "" : response.body().toString())
								.setDomain("SDKErrorDomainSDKServer")
								.build());
					}
				}
			}

			@Override
			public void onFailure(Call<ApiResult> call, Throwable t) {
				if (null != callback) {
					callback.onFail(BranelinSDKError.newBuilder(10012)
							.setDescription("onLineParamNetworkError")
							.setUnderlyingException(t)
							.setDomain("SDKErrorDomainSDKServer")
							.build());
				}
			}

			// Waits a fixed 5000 ms between attempts, and 3 is passed below as the attempt limit.
			// onAttemptFailed is empty, so failed attempts do not reach the listener through it.
			@Override
			public long nextDelay(int attemptCount) {
				return 5000;
			}

			@Override
			public void onAttemptFailed(Call<ApiResult> call, Throwable t, int attemptCount) {

			}
		},3);
	}
}
