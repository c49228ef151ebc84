/*
 * Mutable holder for one permission ask: its type, the permission names, and whether a dialog is
 * shown and the ask is forced.
 */
package com.base.permission;

// State of one permission ask.
public class PermissionBean {
    private int askType;
    private String[] permissions;
    private boolean showDialog;
    private boolean force;

    public int getAskType() {
        return askType;
    }

    public void setAskType(int askType) {
        this.askType = askType;
    }

    /**
     * Stores the caller's array itself, so later changes to that array show here.
     */
    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setShowDialog(boolean showDialog) {
        this.showDialog = showDialog;
    }

    public void setForce(boolean force) {
        this.force = force;
    }
}
