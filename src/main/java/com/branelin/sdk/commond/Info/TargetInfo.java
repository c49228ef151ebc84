/*
 * Carries an activity and an AuthAccount.AccountType resolved from a string by
 * AccountType.fromValue. target stays null until setTarget or the two-argument constructor runs,
 * and setTarget returns this for chaining.
 */
package com.branelin.sdk.commond.Info;

import android.app.Activity;

import com.branelin.sdk.account.AuthAccount;
import com.branelin.sdk.task.TaskStartInfo;

public class TargetInfo extends TaskStartInfo {
    AuthAccount.AccountType target =null;

    public TargetInfo(Activity activity) {
        super(activity);
    }


    public AuthAccount.AccountType getTarget(){
        return target;
    }
    public TargetInfo setTarget(String value)
    {
        target = AuthAccount.AccountType.fromValue(value);
        return this;
    }
    public TargetInfo(Activity activity, String value){
        super(activity);
        setTarget(value);
    }
}
