/*
 * How a mutual carries out an ask: a direct request or a rationale dialog, each reporting to the
 * callback.
 */
package com.base.permission.inteface;

import android.content.Context;

import com.base.permission.bridging.mutual.BasePermissionMutual;

public interface PermissionAction {
    void setMutual(BasePermissionMutual mutual);

    void requestPermission(Context context, IPermRequestCallBack callBack);

    void showRationaleDialog(Context context, IPermRequestCallBack callBack);
}
