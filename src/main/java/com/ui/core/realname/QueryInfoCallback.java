/*
 * Receives the SDK's stored real-name status for the current account from queryRealnameInfo,
 * clears the loading view, and chooses the next step. Verified accounts get an immediate heartbeat
 * through QueryHeartBeatCallback, and an account under review is let straight in. Unverified
 * accounts are sent to the listener as NOT_REALNAME, while busy or over-limit answers only show a
 * toast.
 */
package com.ui.core.realname;

import com.base.util.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ClassUtils;

class QueryInfoCallback implements BranelinSDKRealNameInfoCallback {

    final CommonRealNameView outer;
    final InnerListener listener;

    QueryInfoCallback(CommonRealNameView view, InnerListener listener) {
        outer = view;
        this.listener = listener;
    }

    @Override
    public void onFail(BranelinSDKError error) {
        ClassUtils.RealNameLogUtil.e("queryRealnameInfo--身份验证失败:" + error);
        outer.removeLoadingView();
        outer.parseBranelinSDKError(error);
    }

    @Override
    public void onSuccess(BranelinSDKRealNameInfo info) {
        ClassUtils.RealNameLogUtil.e("queryRealnameInfo--身份验证成功：" + info);
        outer.removeLoadingView();
        switch (info.getStatus()) {
            // 实名通过了
            case IDExist:
            case Verified:
                // Prevention is opened before the heartbeat, and the heartbeat's NORMAL result is
                // what grants entry for a verified account.
                BranelinSDKRealNameManager.getInstance().openPrevention();
                ClassUtils.RealNameLogUtil.e("queryRealnameInfo Verified IDExist");
                BranelinSDKRealNameManager.getInstance().heartBeatOnceImmediately(new QueryHeartBeatCallback(this));
                break;
            case Verifying:
                ClassUtils.RealNameLogUtil.d("queryRealnameInfo--Verifying");
                outer.allowEntryGame(null);
                break;
            case NotAuthentication:
            case VerifyFailed:
            case IDIllegal:
                ToastUtil.center("您还没实名认证，请认证！", outer.getContext());
                // The event carries game_account_id through AccountParams, which reads the view's
                // accountId from this callback.
                BranelinSDKEvents.logCustomEvent("realname_show_view", new AccountParams(this));
                listener.onFailed(InternalError.NOT_REALNAME);
                break;
            case VerifyFailedOverTimes:
                // No listener call is made for the toast-only statuses, or for any status without
                // a case.
                ToastUtil.center("身份正在审核，请稍后重试", outer.getContext());
                break;
            case SysBusy:
            case UnDefined:
                ToastUtil.center("系统繁忙，请稍后重试", outer.getContext());
                break;
        }
    }
}
