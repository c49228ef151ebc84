package com.ui.core.activity;

import android.content.Context;
import android.content.Intent;

import com.branelin.sdk.gameterm.WebViewActivity;

/**
 * Opens a page in the SDK's web page activity (gameterm.WebViewActivity, which reads the "url"
 * extra). That activity shows no title bar, so the title is not used.
 */
public class MyWebViewActivity {

    public static void startActivity(Context context, String url, String title) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("url", url);
        context.startActivity(intent);
    }
}
