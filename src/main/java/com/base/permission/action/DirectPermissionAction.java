/*
 * Skips the rationale dialog and asks the system straight away; after a denial it hands the same
 * bean to a loop mutual, so the retry carries on with the earlier state.
 */
package com.base.permission.action;

import android.content.Context;

import com.base.permission.PermissionBean;
import com.base.permission.PermissionFactory;
import com.base.permission.PermissionHelper;
import com.base.permission.PermissionRequester;
import com.base.permission.bridging.mutual.BasePermissionMutual;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.PermissionResultCallback;

import java.util.List;

/**
 * 动作层
 */
public  class DirectPermissionAction extends BasePermissionAction{
    @Override
    public   void showRationaleDialog(final Context context, final IPermRequestCallBack callBack){
        final PermissionBean bean=getMutual().getBean();
        PermissionRequester.requestPermissions(context, getMutual().getPermissions(), new PermissionResultCallback() {
            @Override
            public void onGranted() {
                callBack.onFinishPermissionAsk();
            }

            @Override
            public void onDenied(List<String> deniedPers) {
                // Stored before createLoopMutual because the BasePermissionMutual constructor
                // reads currentBean, and since the askType is the same it adopts this bean instead
                // of making a new one.
                PermissionHelper.setCurrentBean(bean);
                BasePermissionMutual loopMutual=PermissionFactory.createLoopMutual(context, getMutual().getAskType(), getMutual().getPermissions());
                loopMutual.loopRequestPermission(context, callBack);
            }
        });
    }
}
