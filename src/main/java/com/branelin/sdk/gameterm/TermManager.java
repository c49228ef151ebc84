/*
 * Keeps two policy page URLs in one process-wide instance and opens either of them in
 * WebViewActivity on request. Callers must set a URL first: a show call made while its URL is
 * blank does nothing, so no page opens until the matching setter has been given a non-blank value.
 */
package com.branelin.sdk.gameterm;

import android.content.Context;

import com.base.IPublic;
import com.base.util.LogUtil;
import com.base.util.StringUtil;

public class TermManager implements IPublic {

    enum PolicyType {
        USER_POLICY,
        PRIVACY_POLICY
    }

    private TermManager() {
    }

    /**
     * Maps the policy kind to its stored URL. The public callers check that the URL is not blank
     * before they call this.
     */
    private void showWebView(PolicyType policyType, Context context) {
        switch (policyType) {
            case USER_POLICY:
                WebViewActivity.start(context, userPolicyURL);
                break;
            case PRIVACY_POLICY:
                WebViewActivity.start(context, privacyPolicyURL);
                break;
            default:
                LogUtil.e("TermManager URL is not found");
                break;
        }
    }

    public static TermManager getInstance() {
        return TermManager.SingletonHolder.instance;
    }

    /**
     * Holder idiom: the JVM creates the instance when this class is first initialized, which
     * happens on the first getInstance call.
     */
    static class SingletonHolder{
        static TermManager instance = new TermManager();
    }

    private String privacyPolicyURL;

    private String userPolicyURL;

    public String getPrivacyPolicyURL() {
        return privacyPolicyURL;
    }

    public String getUserPolicyURL() {
        return userPolicyURL;
    }

    public void setPrivacyPolicyURL(String privacyPolicyURL) {
        this.privacyPolicyURL = privacyPolicyURL;
    }

    public void setUserPolicyURL(String userPolicyURL) {
        this.userPolicyURL = userPolicyURL;
    }

    public void showPrivacyPolicyWebView(Context context){
        if(!StringUtil.isBlank(privacyPolicyURL)) {
            showWebView(PolicyType.PRIVACY_POLICY, context);
        }
    }

    public void showUserPolicyWebView(Context context) {
        if(!StringUtil.isBlank(userPolicyURL)) {
            showWebView(PolicyType.USER_POLICY, context);
        }
    }
}
