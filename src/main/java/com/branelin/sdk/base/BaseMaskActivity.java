package com.branelin.sdk.base;

import android.os.Bundle;
import android.view.Window;

/**
 * A payment screen without a title bar over the game, showing the layout of getLayoutId while the
 * payment runs.
 */
public abstract class BaseMaskActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
    }
}
