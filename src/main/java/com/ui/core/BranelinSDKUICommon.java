/*
 * Shared base for SDK UI entry points that obtains a login view and a real-name view through
 * ClassUtils and routes requests to them. Each entry method passes the current field into
 * ClassUtils and stores what comes back in that field, so later calls and onDestroy see the same
 * instance. onDestroy tears both views down and drops the references, so the next request obtains
 * views again.
 */
package com.ui.core;

import android.content.Context;

import com.IPublic;
import com.base.util.LogUtil;
import com.ui.core.login.CommonLoginView;
import com.ui.core.realname.CommonRealNameView;
import com.ui.core.utils.ClassUtils;

public abstract class BranelinSDKUICommon implements IPublic {

    public CommonRealNameView commonRealNameView;
    public CommonLoginView commonLoginView;

    /**
     * Selects which view a request targets; toString yields the label, not the constant name.
     */
    public enum ManagerType {
        LOGING("loginManager"),
        REALNAME("realNameManager");

        private String label;

        ManagerType(String label) {
            this.label = label;
        }

        @Override
        public String toString() {
            return label;
        }
    }

    /**
     * Each receiver is unregistered through the context of the view that holds it. Nulling both
     * fields afterwards makes the next request obtain fresh views.
     */
    public void onDestroy() {
        if (commonLoginView != null) {
            if (commonLoginView.mConfigurationChangeReceiver != null) {
                commonLoginView.getContext().unregisterReceiver(commonLoginView.mConfigurationChangeReceiver);
            }
            commonLoginView.removeCurrView();
            commonLoginView.clearViewContent();
        }
        if (commonRealNameView != null) {
            if (commonRealNameView.mConfigurationChangeReceiver != null) {
                commonRealNameView.getContext().unregisterReceiver(commonRealNameView.mConfigurationChangeReceiver);
            }
            commonRealNameView.removeCurrView();
            commonRealNameView.clearViewContent();
        }
        commonRealNameView = null;
        commonLoginView = null;
    }

    public void openCustomerServicePage(Context context, ManagerType managerType) {
        if (context == null) {
            LogUtil.e("context must be require");
            return;
        }
        // Only LOGING opens customer service here; if no login view comes back, the error is
        // logged and nothing opens.
        if (managerType == ManagerType.LOGING) {
            commonLoginView = ClassUtils.getCommonLoginView(context, commonLoginView, true);
            if (commonLoginView != null) {
                commonLoginView.openCustomer();
            } else {
                LogUtil.e("loginType inner config error2");
            }
        } else if (managerType == ManagerType.REALNAME) {
        }
    }

    public void showGuidPageView(Context context, CommonListener<Object, Object> callback, ManagerType type) {
        // Returns early only when callback and context are both null; the guide page is shown only
        // for REALNAME.
        if (callback == null && context == null) {
            LogUtil.e("showGuidPageView context or listener is null");
            return;
        }
        if (type == ManagerType.REALNAME) {
            commonRealNameView = ClassUtils.getCommonRealNameView(context, commonRealNameView, true);
            if (commonRealNameView != null) {
                LogUtil.e("invoke showGuidPage");
                commonRealNameView.showGuidPage(callback);
            } else {
                LogUtil.e("invoke showGuidPageView  is null");
            }
        }
    }

    public boolean isAccountOnlyTourist(Context context, ManagerType managerType) {
        // Defaults to true (tourist only) whenever the answer can't be read: null context, a type
        // other than LOGING, or no login view.
        if (context == null) {
            LogUtil.e("context must be require");
            return true;
        }
        if (managerType == ManagerType.LOGING) {
            commonLoginView = ClassUtils.getCommonLoginView(context, commonLoginView, false);
            if (commonLoginView != null) {
                return commonLoginView.isTouristOnly();
            }
            return true;
        }
        return true;
    }
}
