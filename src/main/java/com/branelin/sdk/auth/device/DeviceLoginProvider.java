/*
 * Offers device-id login through one lazily created instance. Login takes the id that Puid.getPuid
 * returns for the activity, wraps it in a DeviceAuthInfo and passes it to the callback before
 * returning. Logout and silentLogin do nothing, so their callbacks are never called.
 */
package com.branelin.sdk.auth.device;

import android.app.Activity;

import com.base.id.Puid;
import com.branelin.sdk.account.AccountAuthenticator;

public class DeviceLoginProvider extends AccountAuthenticator<DeviceAuthInfo> {

    private static DeviceLoginProvider instance;

    public static DeviceLoginProvider getInstance() {
        if (instance == null) {
            instance = new DeviceLoginProvider();
        }
        return instance;
    }

    @Override
    public void logout(Activity context, LogoutCallback callback) {
    }

    @Override
    public void login(Activity context, LoginCallback<DeviceAuthInfo> callback) {
        String deviceId = Puid.getPuid(context);
        // Unlike the email provider, this does not check the callback, so the caller must pass a
        // non-null one.
        callback.onSuccess(new DeviceAuthInfo(deviceId));
    }

    @Override
    public void silentLogin(Activity context, LoginCallback<DeviceAuthInfo> callback) {

    }

    /**
     * Private so that getInstance is the only way to get an instance.
     */
    private DeviceLoginProvider() {

    }
}
