// Stand-in for the MSA device-identifier SDK's MdidSdkHelper (OAID): only the member this SDK calls.
package com.bun.miitmdid.core;

import android.content.Context;

import com.bun.miitmdid.interfaces.IIdentifierListener;

public class MdidSdkHelper {

    /**
     * This device has no MSA identifier service, so init answers 1008612 (device not supported)
     * and the listener is not called.
     */
    public static int InitSdk(Context context, boolean isGetOAID, IIdentifierListener listener) {
        return 1008612;
    }
}
