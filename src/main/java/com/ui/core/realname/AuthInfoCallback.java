/*
 * Receives the SDK's answer to a name and ID-card submission from realnameAuthentication and turns
 * each status into listener reports, toasts or a follow-up heartbeat. The loading view added
 * before the request is removed first on both outcomes. A verified result closes the form and
 * hands control to AuthHeartBeatCallback. A mismatched result adds the submitted pair to the
 * view's invalidRecords, so the same pair is refused locally next time.
 */
package com.ui.core.realname;

import android.view.View;

import com.base.util.StringUtil;
import com.base.util.ui.ToastUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.realname.BranelinSDKRealNameInfo;
import com.branelin.sdk.realname.BranelinSDKRealNameInfoCallback;
import com.branelin.sdk.realname.BranelinSDKRealNameManager;
import com.ui.core.inner.InnerListener;
import com.ui.core.inner.InternalError;
import com.ui.core.utils.ClassUtils;

import java.util.HashMap;
import java.util.Map;

class AuthInfoCallback implements BranelinSDKRealNameInfoCallback {

    final CommonRealNameView outer;
    final View view;
    final InnerListener listener;
    /**
     * name and idCard hold the values that were sent, with spaces removed and the ID upper-cased;
     * they are kept so a rejected pair can be recorded.
     */
    final String name;
    final String idCard;

    AuthInfoCallback(CommonRealNameView outer, View view, InnerListener listener, String name, String idCard) {
        this.outer = outer;
        this.view = view;
        this.listener = listener;
        this.name = name;
        this.idCard = idCard;
    }

    @Override
    public void onFail(BranelinSDKError error) {
        ClassUtils.RealNameLogUtil.e("realnameAuthentication--身份验证失败:" + error);
        outer.removeLoadingView();
        outer.parseBranelinSDKError(error);
    }

    @Override
    public void onSuccess(final BranelinSDKRealNameInfo info) {
        outer.removeLoadingView();
        ClassUtils.RealNameLogUtil.e("realnameAuthentication onSuccess--info:" + info.toString());
        BranelinSDKRealNameInfo.BranelinSDKRealNameStatus status = info.getStatus();
        String msg = info.getMsg();
        switch (status) {
            case Verified:
            case IDExist:
                ClassUtils.RealNameLogUtil.e("realnameAuthentication Verified IDExist");
                // Only this branch removes the form view; Verifying reports success but leaves the
                // form shown and starts no heartbeat.
                outer.removeView(view);
                listener.onFailed(InternalError.REALNAME_SUCC);
                BranelinSDKRealNameManager.getInstance().openPrevention();
                BranelinSDKRealNameManager.getInstance().heartBeatOnceImmediately(new AuthHeartBeatCallback(this));
                break;
            case Verifying:
                ClassUtils.RealNameLogUtil.d("realnameAuthentication--Verifying");
                // 标记进入游戏
                listener.onFailed(InternalError.REALNAME_SUCC);
                break;
            case IDIllegal:
            case VerifyFailed:
                ClassUtils.RealNameLogUtil.e("realnameAuthentication IDIllegal VerifyFailed");
                // The wait seconds go to the same listener as an Integer before the error code, so
                // the listener receives two onFailed calls here.
                listener.onFailed(Integer.valueOf(info.getWaitSec()));
                listener.onFailed(InternalError.REALNAME_NAMENOT_MATCH_ID);
                Map<String, String> map = new HashMap<>();
                map.put("name", name);
                map.put("idCard", idCard);
                outer.invalidRecords.add(map);
                break;
            case UnDefined:
            case SysBusy:
            case NotAuthentication:
                listener.onFailed(Integer.valueOf(info.getWaitSec()));
                ClassUtils.RealNameLogUtil.e("realnameAuthentication UnDefined SysBusy NotAuthentication Verifying");
                if (StringUtil.isBlank(msg)) {
                    ToastUtil.center("实名认证失败,请重试", outer.getContext());
                } else {
                    ToastUtil.center("实名认证失败:" + msg, outer.getContext());
                }
                break;
            // VerifyFailedOverTimes only shows a toast and the listener is not called; statuses
            // with no case do nothing beyond the earlier log.
            case VerifyFailedOverTimes:
                ClassUtils.RealNameLogUtil.e("realnameAuthentication VerifyFailedOverTimes");
                ToastUtil.center("您今日已经超过认证次数,请明日再试！", outer.getContext());
                break;
        }
    }
}
