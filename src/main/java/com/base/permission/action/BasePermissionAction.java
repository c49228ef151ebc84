/*
 * Shared decision step for permission actions. requestPermission asks PermissionHelper whether a
 * rationale should be shown and, if so, hands off to the subclass's showRationaleDialog; otherwise
 * it treats the request as already answered. setMutual must run before requestPermission, and the
 * BasePermissionMutual constructor does this.
 */
package com.base.permission.action;

import android.content.Context;

import com.base.permission.PermissionHelper;
import com.base.permission.PermissionManager;
import com.base.permission.bridging.mutual.BasePermissionMutual;
import com.base.permission.bridging.mutual.ForcePermissionMutual;
import com.base.permission.inteface.IPermRequestCallBack;
import com.base.permission.inteface.IPermRequestCallBackExt;
import com.base.permission.inteface.PermissionAction;

/**
 * 动作层
 */
public abstract class BasePermissionAction implements PermissionAction {
    private BasePermissionMutual mutual;

    public BasePermissionMutual getMutual() {
        return mutual;
    }

    @Override
    public void setMutual(BasePermissionMutual mutual) {
        this.mutual = mutual;
    }

    @Override
    public void requestPermission(Context context, IPermRequestCallBack callBack){
        if(PermissionHelper.shouldShowRationale(context,mutual.getPermissions())){ // 未申请过或需要展示申请说明
            showRationaleDialog(context,callBack);
        }else {  // 说明权限已经询问过了
            int askType=mutual.getAskType();
            // Forced requests and the customer-service album type 4 go to PermissionManager's
            // denied handling; any other type ends the flow, through onCancel when the callback
            // supports it, else through onFinishPermissionAsk.
            if(mutual instanceof ForcePermissionMutual){
                PermissionManager.handleDeniedPermission(context, getMutual(), callBack);
            }else if(askType ==4){
                PermissionManager.handleDeniedPermission(context, getMutual(), callBack);
            }else{
                if(callBack instanceof IPermRequestCallBackExt){
                    ((IPermRequestCallBackExt)callBack).onCancel();
                }else{
                    callBack.onFinishPermissionAsk();
                }
            }
        }

    }

}
