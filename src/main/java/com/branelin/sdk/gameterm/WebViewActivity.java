/*
 * Shows one web page full screen. start puts the URL into the intent, and onCreate inflates the
 * layout, shows the loading view and loads that URL. The page-finished callback then hides the
 * loading view. Load errors are only logged, and the WebView is destroyed along with the activity.
 */
package com.branelin.sdk.gameterm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.base.util.LogUtil;
import com.branelin.sdk.R;

public class WebViewActivity extends Activity {

    private static final String EXTRA_URL = "url";
    private WebView webView;

    private View loadingView;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // webView stays null if the layout lacks that view id, hence the check.
        if(webView != null) {
            webView.destroy();
        }
    }

    /**
     * Package-private, so only code in this package, such as TermManager, opens the page this way.
     */
    static void start(Context ctx, String url){
        Intent intent = new Intent(ctx, WebViewActivity.class);
        intent.putExtra(EXTRA_URL, url);
        ctx.startActivity(intent);
    }

    private void initViews() {
        this.setContentView(R.layout.branelin_activity_cser_webview);
        loadingView = this.findViewById(R.id.vloading);

        // Stays visible until onPageFinished below hides it.
        loadingView.setVisibility(View.VISIBLE);

        webView = (WebView) this.findViewById(R.id.cus_ser_web_view);

        String url = this.getIntent().getStringExtra(EXTRA_URL);
        LogUtil.e("url:" + url);

        loadPage(url);

    }


    private void loadPage(String url) {
        if(webView == null){
            LogUtil.e("WebViewActivity webView is null");
            return;
        }

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        // Each opening fetches the page from the network rather than from the cache.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setAllowFileAccess(true);
        webSettings.setSupportZoom(true);
        webSettings.setDisplayZoomControls(true);

        webView.setWebViewClient(new WebViewClient(){

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // INVISIBLE hides the view but keeps its layout space.
                loadingView.setVisibility(View.INVISIBLE);
            }

            // Newer form of the error callback, which can also fire for subresources of the page.
            // The overload below is the older form that takes a code and a description. Both only
            // log.
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                super.onReceivedError(view, request, error);
                LogUtil.e("WebViewActivity----onReceivedError---"+error.toString());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtil.e("WebViewActivity----onReceivedError---"+description);
            }
        });

        webView.loadUrl(url);
    }
}
