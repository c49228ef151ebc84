/*
 * Result of a runtime request; onDenied gets the permissions still missing.
 */
package com.base.permission.inteface;

import java.util.List;

public interface PermissionResultCallback {
    void onGranted();

    void onDenied(List<String> deniedPermissions);
}
