/*
 * Forced variant: marks the bean as forced and hands display to the action's requestPermission,
 * which BasePermissionAction and DialogPermissionAction treat as a reason to keep asking after a
 * denial.
 */
package com.base.permission.bridging.mutual;

import android.content.Context;

import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.PermissionAction;

/**
 * 强制申请的权限：用户拒绝后会继续引导申请
 */
public class ForcePermissionMutual extends BasePermissionMutual{

    public ForcePermissionMutual(PermissionAction permisionAction,int askType,String[] pers){
        super(permisionAction,askType, pers);
        getBean().setForce(true);
    }

    @Override
    void showView(Context context, IPermRequestCallBack callBack) {
        mPermisionAction.requestPermission(context, callBack);
    }
}
