package com.base.permission;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import com.base.permission.inteface.PermissionResultCallback;

import java.util.ArrayList;
import java.util.List;

// Runtime permission request. The system's answer comes to the Activity later, so the result
// reported here is the state right after the request is made: onGranted when nothing is missing,
// otherwise onDenied with the permissions not granted.
public class PermissionRequester {
    private static final int REQUEST_CODE = 1001;

    public static void requestPermissions(Context context, String[] permissions, PermissionResultCallback callback) {
        List<String> denied = notGranted(context, permissions);
        if (denied.isEmpty()) {
            callback.onGranted();
            return;
        }
        if (context instanceof Activity) {
            for (String permission : denied) {
                PermissionHelper.setPermissionFlag(context, permission, true);
            }
            ((Activity) context).requestPermissions(denied.toArray(new String[0]), REQUEST_CODE);
            denied = notGranted(context, permissions);
        }
        if (denied.isEmpty()) {
            callback.onGranted();
        } else {
            callback.onDenied(denied);
        }
    }

    private static List<String> notGranted(Context context, String[] permissions) {
        List<String> denied = new ArrayList<>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }
}
