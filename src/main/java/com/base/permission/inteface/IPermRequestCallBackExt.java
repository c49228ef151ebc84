package com.base.permission.inteface;

// A callback that is also told when the user refuses.
public interface IPermRequestCallBackExt extends IPermRequestCallBack {
    void onCancel();
}
