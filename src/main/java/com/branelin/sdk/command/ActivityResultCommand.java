/*
 * Passes an activity result on to the third-party sign-in clients so that each one can finish a
 * login it started. The Google login manager gets every non-null result. The Facebook provider
 * gets it only when a Facebook app id is configured, and the Twitter client only when its
 * encrypted key is non-blank. Each client receives the same context, request code, result code and
 * data.
 */
package com.branelin.sdk.command;

import android.app.Activity;

import com.base.util.StringUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.auth.facebook.FacebookLoginProvider;
import com.branelin.sdk.googlelogin.GoogleLoginManager;
import com.branelin.sdk.twitter.TwitterLoginClient;
import com.branelin.sdk.commond.Info.ActivityResultInfo;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.task.BaseTask;

public class ActivityResultCommand extends CommandBase<ActivityResultInfo, Object> {

    @Override
    protected void execute(ActivityResultInfo info, BaseTask.TaskCompleter c) {
        // A null info dispatches nothing. The context is cast to Activity for every client, so a
        // context that is not an Activity throws ClassCastException here.
        if (info != null) {
            //GooglePlay
            GoogleLoginManager.getInstance().onActivityResult((Activity) info.getContext(),
                    info.getRequestCode(), info.getResultCode(), info.getData());
            // facebook login, only when a Facebook app id is configured
            if (!StringUtil.isNullOrEmpty(SdkInfo.getValue(SdkInfo.SdkKey.KEY_FACEBOOK_APPID, info.getContext()))) {
                FacebookLoginProvider.getInstance().onActivityResult((Activity) info.getContext(),
                        info.getRequestCode(), info.getResultCode(), info.getData());
            }

            // twitter login
            if (!StringUtil.isBlank(TwitterLoginClient.getInstance().getEncryptedKey())) {
                TwitterLoginClient.getInstance().onActivityResult((Activity) info.getContext(),
                        info.getRequestCode(), info.getResultCode(), info.getData());
            }
        }
    }

    @Override
    protected boolean handleError(ActivityResultInfo info, BranelinSDKError error) {
        return false;
    }

    @Override
    public String getTaskName() {
        return "CmdActivityResult";
    }
}
