// Stand-in for Aliyun's phone-number one-click auth SDK (com.mobile.auth.gatewayauth): only the members this SDK calls.
// No login page is ever shown here, so custom views are never created and none can be found.
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    public abstract void onViewCreated(View view);

    public View findViewById(int id) {
        return null;
    }
}
