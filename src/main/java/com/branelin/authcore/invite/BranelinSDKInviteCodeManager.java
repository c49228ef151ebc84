/*
 * Lets callers create an invite code, fetch the invitee list and upload an invite code. Each call
 * starts a task through BaseTask.executeTask and turns its TaskResult into either onSuccess with
 * the data or onFail with the error on the caller's callback. One shared instance is created
 * lazily on the first getInstance call. A null callback is accepted, and the result is then
 * ignored.
 */
package com.branelin.authcore.invite;

import com.base.IPublic;
import com.branelin.sdk.command.FetchInviteeList;
import com.branelin.sdk.command.InviteCodeHandler;
import com.branelin.sdk.command.InviteCodeUploadCommand;
import com.branelin.sdk.commond.Info.LabelInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskResult;
import com.branelin.sdk.task.TaskStartInfo;

import java.util.List;

public class BranelinSDKInviteCodeManager implements IPublic {

	private static BranelinSDKInviteCodeManager manager = null;

	private BranelinSDKInviteCodeManager() {
	}

	public static BranelinSDKInviteCodeManager getInstance() {
		if (manager == null) {
			manager = new BranelinSDKInviteCodeManager();
		}
		return manager;
	}

	/**
	 * 创建邀请码
	 */
	public void createInviteCode(
			final BranelinSDKCreateInviteCodeCallback callback) {
		// The task class picks which work runs, and the start info carries a null context.
		BaseTask.executeTask(InviteCodeHandler.class, new TaskStartInfo(null),
				new BaseTask.TaskCallback<String>() {
					@Override
					public void onFinished(TaskResult<String> result) {
						// Exactly one callback method fires per result, chosen by isSuccess.
						if (callback != null)
							if (result.isSuccess()) {
								callback.onSuccess(result.getData());
							} else {
								callback.onFail(result.getError());
							}
					}
				});
	}

	/**
	 * 受邀者列表
	 */
	public void fetchInviteeList(
			final BranelinSDKFetchInviteeListCallback callback) {
		BaseTask.executeTask(FetchInviteeList.class, new TaskStartInfo(null),
				new BaseTask.TaskCallback<List<String>>() {
					@Override
					public void onFinished(TaskResult<List<String>> result) {
						if (callback != null)
							if (result.isSuccess()) {
								callback.onSuccess(result.getData());
							} else {
								callback.onFail(result.getError());
							}
					}
				});
	}

	/**
	 * 上传邀请码
	 * 
	 * @param inviteCode
	 *            邀请码
	 */
	public void uploadInviteCode(String inviteCode,
			final BranelinSDKUploadInviteCodeCallback callback) {
		// The invite code reaches the task inside a LabelInfo with a null first argument, and on
		// success the task's returned string is passed to the callback.
		BaseTask.executeTask(InviteCodeUploadCommand.class, new LabelInfo(null,
				inviteCode), new BaseTask.TaskCallback<String>() {

			@Override
			public void onFinished(TaskResult<String> result) {
				if (callback != null)
					if (result.isSuccess()) {
						callback.onSuccess(result.getData());
					} else {
						callback.onFail(result.getError());
					}
			}
		});
	}
}
