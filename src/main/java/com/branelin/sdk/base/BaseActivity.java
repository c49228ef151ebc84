package com.branelin.sdk.base;

import android.app.Activity;
import android.os.Bundle;

/**
 * An Activity whose content is the layout named by getLayoutId, set in onCreate before the
 * subclass looks up its views.
 */
public abstract class BaseActivity extends Activity {

    public abstract int getLayoutId();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
    }
}
