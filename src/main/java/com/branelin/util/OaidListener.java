/*
 * Connects the MSA identifier library to the SDK. handleInitResult calls MdidSdkHelper.InitSdk
 * with this object as the listener and checks the code it returns. The library then reports
 * through OnSupport. Each failure code handled here, and a null supplier, stores an empty OAID on
 * SEAttributeSDK. A real OAID is not stored here; it goes to the callback on the main thread.
 */
package com.branelin.util;

import android.content.Context;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.base.util.ThreadUtil;
import com.branelin.attribute.SEAttributeSDK;

public class OaidListener implements IIdentifierListener {

    public interface OaidCallback {
        void onOaidResult(String oaid);
    }

    private OaidCallback callback;

    public OaidListener(OaidCallback callback) {
        this.callback = callback;
    }

    @Override
    public void OnSupport(boolean b, IdSupplier idSupplier) {
        // A null supplier stores an empty OAID, and the callback is not invoked.
        if (idSupplier == null) {
            SEAttributeSDK.getInstance().setOaid("");
            SdkLog.logError("SEAttributeSDK return oaid is null");
            return;
        }
        //-------------成功获取到OAID字符串-----------
        final String oaid = idSupplier.getOAID();
        SdkLog.logInfo("SEAttributeSDK return oaid:" + oaid);
        // The callback is null-checked inside the Runnable, so a null callback only skips the
        // delivery.
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onOaidResult(oaid);
                }

            }
        });
    }

    public void handleInitResult(Context context) {
        int result = initSdk(context);
        SdkLog.logDebug("msa callBack value is:" + result);
        // Codes not listed here, including success results, are only logged, and OnSupport carries
        // on from there.
        switch (result) {
            case 1008615:
                SdkLog.logError("msa init errorCode--1008615--errorMsg--反射调用出错");
                SEAttributeSDK.getInstance().setOaid("");
                break;
            case 1008611:
                SdkLog.logError("msa init errorCode--1008611--errorMsg--不支持的设备厂商");
                SEAttributeSDK.getInstance().setOaid("");
                break;
            case 1008612:
                SdkLog.logError("msa init errorCode--1008612--errorMsg--不支持的设备");
                SEAttributeSDK.getInstance().setOaid("");
                break;
            case 1008613:
                SdkLog.logError("msa init errorCode--1008613--errorMsg--加载配置文件出错");
                SEAttributeSDK.getInstance().setOaid("");
                break;
            case 1008610:
                SdkLog.logError("msa init errorCode--1008610--errorMsg--未知错误");
                SEAttributeSDK.getInstance().setOaid("");
                break;
        }
    }

    /**
     * 获取Oaid
     */
    private int initSdk(Context context) {
        return MdidSdkHelper.InitSdk(context, true, this);
    }
}
