/*
 * Dialog settings layered on StatusInfo. The extra message, enabled flag, hint and cancelable flag
 * sit in this class's own fields, apart from the parent's.
 */
package com.branelin.sdk.commond.Info;

import android.content.Context;

public class ExtendedDialogInfo extends StatusInfo {
    private String message2, tag, hint;
    private boolean cancelable, enabled2;
    /**
     * isEnableHint and hint become StatusInfo's enabled flag and message. This class's own hint
     * field starts null and only setHint fills it, so getHint and getMessage can differ.
     */
    public ExtendedDialogInfo(Context context, boolean isEnableHint, String tag, String hint) {
        super(context, isEnableHint, hint);
        this.tag = tag;
    }

    public String getMessage2() {
        return message2;
    }

    public boolean isEnabled2() {
        return enabled2;
    }

    public String getTag() {
        return tag;
    }

    public String getHint() {
        return hint;
    }

    public boolean isCancelable() {
        return cancelable;
    }

    /**
     * Writes enabled2, not the parent flag, so isEnabled still returns the constructor value while
     * isEnabled2 reflects this call.
     */
    public void setEnabled(boolean enabled) {
        enabled2 =enabled;
    }

    public void setHint(String hint) {
        this.hint = hint;
    }

    public void setMessage(String message) {
        this.message2 = message;
    }

    public void setCancelable(boolean cancelable) {
        this.cancelable = cancelable;
    }
}
