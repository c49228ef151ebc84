/*
 * Non-forced variant: sets the bean's force flag to false and hands display to the action's
 * requestPermission; BasePermissionAction and DialogPermissionAction do not treat it as forced.
 */
package com.base.permission.bridging.mutual;

import android.content.Context;

import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.PermissionAction;

/**
 *
 * 如果用户选择保持拒绝,直接回调
 */
public class NonForcePermissionMutual extends BasePermissionMutual{

    public NonForcePermissionMutual(PermissionAction permisionAction,int askType, String[] pers) {
        super(permisionAction,askType, pers);
        getBean().setForce(false);
    }

    @Override
    void showView(Context context, IPermRequestCallBack callBack) {
        mPermisionAction.requestPermission(context, callBack);
    }
}
