/*
 * Allow-button handler for forced rationale dialogs; each click sends the owner's permissions to
 * PermissionRequester with a new LoopRequestCallback, which reads this listener's fields.
 */
package com.base.permission.action;

import android.content.Context;
import android.content.DialogInterface;

import com.base.permission.PermissionRequester;
import com.base.permission.inteface.IPermRequestCallBack;

// 允许按钮：申请权限，被拒绝后进入循环申请
class PositiveClickListener implements DialogInterface.OnClickListener {
    final DialogPermissionAction owner;
    final Context context;
    final IPermRequestCallBack callBack;
    final int askType;
    PositiveClickListener(DialogPermissionAction owner,
    final Context context,
    final IPermRequestCallBack callBack,
    final int askType){
        this.owner=owner;
        this.context=context;
        this.callBack=callBack;
        this.askType=askType;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LoopRequestCallback loopRequestCallback =new LoopRequestCallback(this);
        // The permissions are read from the owner when the button is clicked, so a mutual bound to
        // the owner after the dialog opened is the one used.
        PermissionRequester.requestPermissions(context, owner.getMutual().getPermissions(), loopRequestCallback);
    }
}
