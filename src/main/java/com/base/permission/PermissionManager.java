package com.base.permission;

import android.app.Dialog;
import android.content.Context;

import com.base.permission.bridging.mutual.BasePermissionMutual;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermRequestCallBackExt;

import java.util.concurrent.atomic.AtomicInteger;

public class PermissionManager {
    public static AtomicInteger requestState = new AtomicInteger(0);
    public static Dialog forceUpdateDialog;

    // A permission was refused and is not asked again: records the refusal and ends the ask, with
    // onCancel when the callback has it.
    public static void handleDeniedPermission(Context context, BasePermissionMutual mutual, IPermRequestCallBack callBack) {
        PermissionHelper.markHasRefused(context);
        if (callBack instanceof IPermRequestCallBackExt) {
            ((IPermRequestCallBackExt) callBack).onCancel();
        } else {
            callBack.onFinishPermissionAsk();
        }
    }
}
