/*
 * Told when a permission ask ends, including after a refusal.
 */
package com.base.permission.inteface;

public interface IPermRequestCallBack {
    void onFinishPermissionAsk();
}
