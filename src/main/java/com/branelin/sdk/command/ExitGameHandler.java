/*
 * Runs the exit flow of a channel SDK picked by the stored distributor value and reports the
 * outcome through the task completer. doExecute needs an Activity context. It reads
 * KEY_DISTRIBUTOR, then passes the Activity to GameCenterSDK.onExit for "OPPO" or to
 * VivoUnionSDK.exit for "VIVO", and the SDK callback then completes or fails the task.
 */
package com.branelin.sdk.command;

import android.app.Activity;
import android.util.Log;

import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.GameExitCallback;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.task.BaseTask;
import com.branelin.sdk.task.TaskStartInfo;
import com.vivo.unionsdk.open.VivoExitCallback;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class ExitGameHandler extends BaseTask<TaskStartInfo, TokenInfo> {
    @Override
    protected void doExecute(TaskStartInfo context, final BaseTask<TaskStartInfo, TokenInfo>.TaskCompleter completer) {
        // Both exit calls take an Activity, so a null or non-Activity context fails at once with
        // code 4 and reason contextError.
        if (context.getContext() != null && context.getContext() instanceof Activity) {
            String ditributor = SdkInfo.getValue(SdkInfo.SdkKey.KEY_DISTRIBUTOR, context.getContext());
            // The match is an exact, case-sensitive string comparison against the stored
            // distributor value.
            if (ditributor.equals("OPPO")) {
                Log.e("LManager", "OPPO exit game");
                GameCenterSDK.getInstance().onExit((Activity) context.getContext(), new GameExitCallback() {
                    @Override
                    public void exitGame() {
                        completer.complete(new TokenInfo("Oppo game exit finish"));
                    }
                });
            } else if (ditributor.equals("VIVO")){
                VivoUnionSDK.exit((Activity) context.getContext(), new VivoExitCallback() {
                    @Override
                    public void onExitConfirm() {
                        completer.complete(new TokenInfo("Vivo game exit finish"));
                    }

                    @Override
                    public void onExitCancel() {
                        // Declining the exit prompt fails the task with code 10048, so callers can
                        // tell a cancel apart from a finished exit.
                        completer.fail(BranelinSDKError.newBuilder(10048)
                                .reason("User cancels vivo game exit").build());
                    }
                });
            }
        }else {
            completer.fail(BranelinSDKError.newBuilder(4)
                    .reason("contextError").build());
        }
    }

    @Override
    public String getTaskName() {
        return "CmdExitGame";
    }
}
