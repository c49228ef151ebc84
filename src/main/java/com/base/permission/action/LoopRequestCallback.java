/*
 * Result handler for the forced allow button: a grant finishes the flow, and a denial builds a new
 * loop mutual for the same askType and permissions and calls loopRequestPermission, which shows
 * the view again while any permission is still missing.
 */
package com.base.permission.action;

import com.base.permission.PermissionFactory;
import com.base.permission.bridging.mutual.BasePermissionMutual;
import com.base.permission.inteface.PermissionResultCallback;

import java.util.List;

class LoopRequestCallback implements PermissionResultCallback{
    final PositiveClickListener listener;
    LoopRequestCallback(final PositiveClickListener listener){
        this.listener=listener;
    }
    @Override
    public void onGranted() {
        listener.callBack.onFinishPermissionAsk();
    }

    /**
     *
     * 忽略取消
     *
     * @param deniedPers
     */
    @Override
    public void onDenied(List<String> deniedPers) {
        BasePermissionMutual loopMutual= PermissionFactory.createLoopMutual(listener.context, listener.askType,listener.owner.getMutual().getPermissions());
        loopMutual.loopRequestPermission(listener.context, listener.callBack);
    }
}
