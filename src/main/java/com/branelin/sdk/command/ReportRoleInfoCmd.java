/*
 * Reports the player's role to the distributor's game SDK and completes the task with a short
 * NameInfo message. The distributor is chosen by the name stored in SdkInfo. The "OPPO" branch
 * calls GameCenterSDK and waits for its callback, and the "VIVO" branch calls
 * VivoUnionSDK.reportRoleInfo and completes at once. Any other name completes at once without
 * reporting. A null context fails with error 4 before the name is looked up.
 */
package com.branelin.sdk.command;

import com.base.util.LogUtil;
import com.nearme.game.sdk.GameCenterSDK;
import com.nearme.game.sdk.callback.ApiCallback;
import com.nearme.game.sdk.common.model.biz.ReportUserGameInfoParam;
import com.branelin.authcore.info.BranelinSDKRoleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.Info.*;
import com.branelin.sdk.info.SdkInfo;
import com.branelin.sdk.task.BaseTask;
import com.vivo.unionsdk.open.VivoRoleInfo;
import com.vivo.unionsdk.open.VivoUnionSDK;

public class ReportRoleInfoCmd extends SdkInitDependentTask<BranelinSDKRoleInfo,NameInfo> {


    @Override
    protected void start(BranelinSDKRoleInfo taskStartInfo, final BaseTask<BranelinSDKRoleInfo, NameInfo>.TaskCompleter completer) {
        // Logs each start at error level.
        LogUtil.e("testLog CmdReportRoleInfo start");
        if (taskStartInfo.getContext() == null) {
            completer.fail(BranelinSDKError.newBuilder(4).setClientMessage("contextError")
                    .setDomain("SDKErrorDomainSDKClient").build());
            return;
        }

        // The name is compared with equals, so matching is case-sensitive: "oppo" falls into the
        // last branch.
        String distributorName = SdkInfo.getValue(SdkInfo.SdkKey.KEY_DISTRIBUTOR, taskStartInfo.getContext());
        if (distributorName.equals("OPPO")) {
            int roleLevel = 0;
            try {
                // GameCenterSDK takes the level as an int while the role info holds a string. "12"
                // gives 12, while "12a" or null is logged and leaves 0.
                roleLevel = Integer.parseInt(taskStartInfo.getRoleLevel());
            } catch (NumberFormatException e) {
                LogUtil.e("角色等级 类型转换出错");
            }
            GameCenterSDK.getInstance().doReportUserGameInfoData(new ReportUserGameInfoParam(taskStartInfo.getRoleId(), taskStartInfo.getRoleName(), roleLevel, taskStartInfo.getRealmId(), taskStartInfo.getRealmName(), taskStartInfo.getChapter(), taskStartInfo.getExt()), new ApiCallback() {
                @Override
                public void onSuccess(String s) {
                    // The string from GameCenterSDK is passed back unchanged inside NameInfo.
                    completer.complete(new NameInfo(s));
                }

                @Override
                public void onFailure(String s, int i) {
                    // The SDK's failure message and code become the domain message and extra code
                    // of a 10047 error.
                    completer.fail(BranelinSDKError.newBuilder(10047).setClientMessage("onRoleLoadedError").setDomainMessage(s).setExtraCode(i)
                            .setDomain("SDKErrorDomainSDKServer").build());
                }
            });
        } else if (distributorName.equals("VIVO")) {
            // Here the level is passed as the original string with no parsing, and chapter and ext
            // are not sent.
            VivoRoleInfo vivoRoleInfo = new VivoRoleInfo(taskStartInfo.getRoleId(), taskStartInfo.getRoleLevel(), taskStartInfo.getRoleName(), taskStartInfo.getRealmId(), taskStartInfo.getRealmName());
            VivoUnionSDK.reportRoleInfo(vivoRoleInfo);
            completer.complete(new NameInfo("vivo role info load finish"));
            // 无回调
        } else {
            // Other distributors have no role report: the task ends, so later reports are not
            // queued behind it.
            completer.complete(new NameInfo("no role report for " + distributorName));
        }
    }

    @Override
    public String getTaskName() {
        return "CmdReportRoleInfo";
    }

    @Override
    protected boolean checkError(BranelinSDKRoleInfo taskStartInfo, BranelinSDKError error) {
        // Returns false for every error.
        return false;
    }

}
