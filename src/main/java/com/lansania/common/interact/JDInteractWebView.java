/*
 * Shows a remote page full screen in a WebView and reports its lifecycle to a listener taken from
 * JDInteractManager and to AdEventLogger. onCreate reads an AdResponse from the intent, appends a
 * puid query parameter to its URL, reports the appear event, configures the WebView and starts the
 * load. The WebViewClient callbacks write the shared fields hasError, errorMessage and
 * loadStartTime. The WebChromeClient reads those fields when progress reaches 100 and reports
 * either a show or a fail-to-show, showing a reload button on failure. Closing the activity tears
 * down the WebView and then reports the close.
 */
package com.lansania.common.interact;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.id.Puid;
import com.lansania.ads.R;
import com.lansania.network.AdResponse;
import com.galvono.AdEventLogger;
import com.galvono.JDAdMasterManager;
import com.branelin.BranelinAdInfo;
import com.branelin.interact.BraneLinInteractAdListener;

import java.util.UUID;

public class JDInteractWebView extends Activity {
    private ImageView closeButton;
    private TextView reloadButton;
    private WebView webView;
    private String url;
    private AdResponse adResponse;
    private BraneLinInteractAdListener listener;
    /**
     * Cleared at each page start and set by the legacy error callback and by SSL errors; read only
     * when progress reaches 100 to choose between the failure and the success path.
     */
    private boolean hasError = false;
    /**
     * Wall-clock start in milliseconds, set in onPageStarted; at progress 100 the difference is
     * logged as the loading time, e.g. start 1000 and finish 1750 give "750".
     */
    private long loadStartTime;
    private String errorMessage;
    private String adResponseJson;
    private BranelinAdInfo adInfo;
    private String networkType;
    private String gameEntry;
    private String adType;
    private String adUnitId;
    /**
     * One-shot flags: the listener gets interactAdDidShow and interactAdDidFailToShow at most once
     * each per activity, even across reloads, while AdEventLogger still logs every completion.
     */
    private boolean shouldReportShow = true;
    private boolean shouldReportFailToShow = true;

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_interact_webview);
        // May be null; every listener call below checks for that first.
        listener = JDInteractManager.getInstance().getmListener();

        webView = (WebView) findViewById(R.id.interactWebView);
        closeButton = (ImageView) findViewById(R.id.iv_close);
        reloadButton = (TextView) findViewById(R.id.tv_reload);

        setClickListeners();

        // Precondition: the intent must carry a Serializable AdResponse under "adResponse",
        // otherwise the getAdType call on the next line throws a NullPointerException.
        adResponse = (AdResponse) getIntent().getSerializableExtra("adResponse");
        adType = adResponse.getAdType();
        adUnitId = adResponse.getAdUnitId();
        gameEntry = adResponse.getGameEntry();
        url = adResponse.getUrl();
        // Keeps any existing query, e.g. "page?a=1" becomes "page?a=1&puid=<id>" and "page"
        // becomes "page?puid=<id>"; a null url is left as is.
        if (url != null) {
            if (url.contains("?")) {
                url += "&puid=" + Puid.getPuid(this);
            } else {
                url += "?puid=" + Puid.getPuid(this);
            }
        }
        AdEventLogger.log("JDInteractWebView url:" + url);
        adResponseJson = AdEventLogger.adResponseToJson(adResponse);
        networkType = adResponse.getNetworkType();
        AdEventLogger.log(String.format("JDInteractWebView adResponse:%s", adResponse.toString()));
        adInfo = new BranelinAdInfo(networkType, adResponseJson, adUnitId);
        String requestID = UUID.randomUUID().toString().replaceAll("-", "");
        // Appear is reported before any loading starts, so it precedes the start-loading event
        // from onPageStarted.
        if (listener != null) {
            listener.interactAdDidAppear(gameEntry , adInfo);
        }
        JDAdMasterManager.reportInteractAdAppear(gameEntry ,adResponseJson);


        webView.canGoBack();
        webView.canGoForward();

        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setUseWideViewPort(true);
        // LOAD_NO_CACHE makes every load, including reloads, go to the network instead of the
        // WebView cache.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webView.loadUrl(url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);

            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);

                if (listener != null) {
                    listener.interactAdStartLoading(gameEntry, adInfo);
                }

                // Reset here so that a reload after a failure can reach the success path.
                hasError = false;

                AdEventLogger.logLoadStart(adType, adUnitId, gameEntry, adResponse);

                loadStartTime = System.currentTimeMillis();

            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);

                errorMessage = description;
                hasError = true;

            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error){
                // cancel aborts loading the page whose certificate failed; the failure is then
                // reported when progress reaches 100.
                handler.cancel();

                hasError = true;
                errorMessage = error.toString();
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                super.onReceivedError(view, request, error);

                // This overload only updates errorMessage for the failure log; it leaves hasError
                // unchanged.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    errorMessage = error.getDescription().toString();
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);

                // Both success and failure are decided only at full progress, using the state the
                // WebViewClient callbacks left behind.
                if (newProgress == 100) {
                    String loadingTime = Long.toString(System.currentTimeMillis() - loadStartTime);
                    // With no listener, this early return also skips the AdEventLogger calls for
                    // this completion.
                    if (listener == null) {
                        return;
                    }
                    if (hasError) {
                        if (listener != null && shouldReportFailToShow) {
                            listener.interactAdDidFailToShow(gameEntry, adInfo);
                        }

                        AdEventLogger.logLoadFailed(adType, adUnitId, gameEntry, adResponse, loadingTime, errorMessage);
                        shouldReportFailToShow = false;
                        // The reload button stays hidden on success and is hidden again by its own
                        // click handler.
                        reloadButton.setVisibility(View.VISIBLE);
                    } else {
                        if (listener != null && shouldReportShow) {
                            listener.interactAdDidShow(gameEntry, adInfo);
                        }

                        AdEventLogger.logLoadFinished(adType, adUnitId, gameEntry, adResponse, loadingTime);
                        shouldReportShow = false;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Loads a blank page and clears history, then detaches the view from its parent before
        // destroy; the listener's close event is sent only after this teardown.
        webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        webView.clearHistory();
        ((ViewGroup) webView.getParent()).removeView(webView);
        webView.destroy();
        webView = null;


        if (listener != null) {
            listener.interactAdDidClose(gameEntry, adInfo);
        }

        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back first walks the WebView history; only on the first page does it fall through to the
        // default Activity handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Forwards the activity pause and resume to the WebView so the page is paused and resumed
        // along with it.
        webView.onPause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        webView.onResume();
        super.onResume();
    }

    private void setClickListeners() {
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish leads to onDestroy, which sends interactAdDidClose.
                finish();
            }
        });

        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reloads the same puid-augmented url; the resulting onPageStarted clears hasError
                // and restarts the timer.
                webView.loadUrl(url);
                if (listener != null) {
                    listener.interactAdReload(gameEntry, adInfo);
                }

                AdEventLogger.logReload(adType, adUnitId, gameEntry, adResponse);

                reloadButton.setVisibility(View.GONE);
            }
        });
    }
}
