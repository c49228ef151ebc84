/*
 * Builds the mutual that runs a permission ask: one PermissionAction chosen by the dialog flag,
 * wrapped by the force or non-force mutual with the ask type and permission names. The two shorter
 * entry points only fix the flags before calling the full create.
 */
package com.base.permission;

import android.content.Context;

import com.base.permission.action.DialogPermissionAction;
import com.base.permission.action.DirectPermissionAction;
import com.base.permission.bridging.mutual.BasePermissionMutual;
import com.base.permission.bridging.mutual.ForcePermissionMutual;
import com.base.permission.bridging.mutual.NonForcePermissionMutual;
import com.base.permission.inteface.PermissionAction;

public class PermissionFactory {

    // Non-force, with the rationale dialog.
    public static BasePermissionMutual create(Context context, int askType, String[] permissions) {
        // For example, create(ctx, 2, perms) gives a NonForcePermissionMutual with a
        // DialogPermissionAction.
        return create(context, false, true, askType, permissions);
    }

    // force picks ForcePermissionMutual over NonForcePermissionMutual; showDialog picks
    // DialogPermissionAction over DirectPermissionAction.
    public static BasePermissionMutual create(Context context, boolean force, boolean showDialog, int askType, String[] permissions) {
        // A new action per call, handed to the mutual built below.
        PermissionAction action = showDialog ? new DialogPermissionAction() : new DirectPermissionAction();
        if (force) {
            return new ForcePermissionMutual(action, askType, permissions);
        }
        return new NonForcePermissionMutual(action, askType, permissions);
    }

    // The ask that follows a denial: force, with the dialog.
    public static BasePermissionMutual createLoopMutual(Context context, int askType, String[] permissions) {
        // For example, createLoopMutual(ctx, 2, perms) gives a ForcePermissionMutual with a
        // DialogPermissionAction.
        return create(context, true, true, askType, permissions);
    }
}
