/*
 * Shows a web page in a WebView with an optional title, taking the URL and title from the extras
 * that start writes. onCreate turns on zoom, wide viewport, fixed text zoom and JavaScript, and
 * blocks mixed content on API 21 and later. It also cancels loads that hit SSL errors and keeps
 * every link inside the same WebView. onPause and onResume forward to the WebView, and onDestroy
 * empties, detaches and destroys it.
 */
package com.valderia.ads.jmopub.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.util.StringUtil;
import com.branelin.R;

public class WebInfoActivity extends Activity {

    private LinearLayout rootLayout;
    private WebView webView;
    private final String logTag = WebInfoActivity.class.getSimpleName() + "--";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_info);
        rootLayout = findViewById(R.id.web_info_root);
        webView = findViewById(R.id.web_info_webview);
        TextView textView = findViewById(R.id.web_info_tv_title);

        Intent intent = getIntent();
        String url = intent.getStringExtra("webUrl");
        String name = intent.getStringExtra("webName");
        // A blank title hides the text view; the text is still set on it, but it is not shown.
        if (StringUtil.isBlank(name)) {
            textView.setVisibility(View.GONE);
        }
        textView.setText(name);

        WebSettings webSettings = webView.getSettings();
        //置webview缩放支持
        webSettings.setSupportZoom(true);
        //置启用内置缩放控件
        webSettings.setBuiltInZoomControls(true);
        //置显示放大、缩小按钮
        webSettings.setDisplayZoomControls(true);
        //设置支持viewport
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        //显示的页面太大文字也会跟着变大的解决方法
        webSettings.setTextZoom(100);
        //5.0以上禁止混合内容加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        //是否可以使用javascript
        webSettings.setJavaScriptEnabled(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Cancelling the handler stops the page load whenever the certificate check fails,
                // with no prompt to the user.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {
            }

            @Override
            public void onLoadResource(WebView view, String url) {
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Loading the URL here and returning true keeps link navigation in this WebView
                // instead of handing it to another app.
                view.loadUrl(url);
                return true;
            }
        });

        webView.loadUrl(url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView is set to null after destroy, and onPause and onResume check for null before
        // touching it.
        if (rootLayout != null && webView != null) {
            //加载空内容
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            //清除历史记录
            webView.clearHistory();
            // The view is removed from its parent before destroy is called on it.
            rootLayout.removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.onResume();
        }
    }

    public static void start(Context context, String url, String title) {
        Intent intent = new Intent(context, WebInfoActivity.class);
        // FLAG_ACTIVITY_NEW_TASK lets a non-activity context, such as an application context,
        // start this screen.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("webUrl", url);
        intent.putExtra("webName", title);
        context.startActivity(intent);
    }
}
