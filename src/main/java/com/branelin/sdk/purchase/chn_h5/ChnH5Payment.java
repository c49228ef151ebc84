/*
 * Runs a Chinese H5 checkout for WeChat Pay or Alipay inside a host activity. When the activity is
 * created it asks the server for payment parameters for the order held in info. On success it
 * loads the returned page URL or HTML form into an invisible full-window WebView. The WebView
 * client reloads http(s) links with a Referer header and opens weixin or alipay links in the
 * matching app through startActivityForResult. After that app returns and the activity resumes, a
 * delayed handler message verifies the receipt on the server, reports the outcome to listener, and
 * closes the UI.
 */
package com.branelin.sdk.purchase.chn_h5;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.base.util.LogUtil;
import com.base.util.ui.ToastUtil;
import com.branelin.core.BranelinSDKEvents;
import com.branelin.core.BranelinSDKModuleInfo;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.commond.task.CmdPurchaseGetPaymentParams;
import com.branelin.sdk.command.AliPayReceiptVerifier;
import com.branelin.sdk.command.WeChatReceiptVerifier;
import com.branelin.sdk.purchase.BranelinSDKPaymentParams;
import com.branelin.sdk.purchase.func.BasePayManager;
import com.branelin.sdk.purchase.func.PaymentAction;
import com.branelin.sdk.purchase.func.BranelinPayInfo;

import java.util.HashMap;
import java.util.Map;

/**
 * The host activity drives this class through the PaymentAction lifecycle callbacks.
 * onActivityCreate must come first, because it sets mActivity, m_layout and mHandler, which the
 * other methods use.
 */
public class ChnH5Payment implements PaymentAction {

    private static final String TAG = "ChnH5Payment";
    /**
     * Request codes given to startActivityForResult and matched again in onActivityResult to tell
     * which pay app was launched.
     */
    private static final int REQUEST_WECHAT_PAY = 1;
    private static final int REQUEST_ALI_PAY = 2;
    private WebView mPayWebView;
    private boolean isOnResume;
    private PaymentAction.PaymentUIAction uiAction;
    private boolean isFromInit;
    private BasePayManager.OnPayResultInternalListener listener;
    private Uri mWechatPayUri;
    private Uri mAliPayUri;
    private Handler mHandler;
    /**
     * Handler message codes. They share numbers with the request codes, but they are matched only
     * by mHandler.
     */
    private static final int CHECK_WECHAT_PAY_RESULT = 1;
    private static final int CHECK_ALI_PAY_RESULT = 2;

    @Override
    public void onActivityCreate(Activity activity, Bundle savedInstanceState) {
        mActivity = activity;
        // The decor view is used as a FrameLayout so that the WebView can cover the whole window.
        m_layout = (FrameLayout) mActivity.getWindow().getDecorView();
        onPaymentParamsFetch();
        // Runs on the main looper. A check runs only while the activity is resumed, and
        // onActivityPause also clears any pending message.
        mHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case CHECK_WECHAT_PAY_RESULT:
                        if (isOnResume) {
                            checkWechatPayResult();
                        }
                        break;
                    case CHECK_ALI_PAY_RESULT:
                        if (isOnResume) {
                            checkAliPayResult();
                        }
                        break;
                }
            }
        };
    }

    @Override
    public void onActivityResume(Activity activity) {
        isOnResume = true;
        // This is true only after a pay app has returned. Each such resume posts one check 2000 ms
        // later. Nothing here clears the flag, so every later resume posts another check.
        if (isOnActivityResult) {
            if (isWechatPay) {
                mHandler.sendEmptyMessageDelayed(CHECK_WECHAT_PAY_RESULT, 2000);
            } else {
                mHandler.sendEmptyMessageDelayed(CHECK_ALI_PAY_RESULT, 2000);
            }
        }
    }

    @Override
    public void onActivityPause(Activity activity) {
        isOnResume = false;
        // Cancels every pending check. The next resume posts a new one.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onActivityDestroy(Activity activity) {
        // The WebView exists only once the parameter fetch has succeeded and buyInventory has run.
        // The null checks cover a destroy that comes before that.
        if (m_layout != null && mPayWebView != null) {
            m_layout.removeView(mPayWebView);
            mPayWebView.destroy();
        }
        uiAction.exit();
    }

    private boolean isWechatPay;
    private boolean isOnActivityResult;


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case REQUEST_WECHAT_PAY:
                // onActivityResume reads these flags to choose which result check to post.
                isOnActivityResult = true;
                isWechatPay = true;
                break;
            case REQUEST_ALI_PAY:
                isOnActivityResult = true;
                isWechatPay = false;
                break;
            default:
                // For any other request code, the UI closes only if a pay app had already been
                // launched.
                checkFinishPage();
        }
    }

    @Override
    public void onPaymentParamsFetch() {
        CmdPurchaseGetPaymentParams cmdGetH5UrlAli = new CmdPurchaseGetPaymentParams();
        cmdGetH5UrlAli.getPaymentParams(mActivity, new CmdPurchaseGetPaymentParams.PaymentParamsListener() {
            @Override
            public void onSucceed(BranelinSDKPaymentParams params) {
                LogUtil.d("微信支付宝H5——拉取支付参数成功，发起支付");
                mPaymentId = params.getPaymentId();
                LogUtil.d("支付ID为:"+mPaymentId);
                String payUrl;
                // Uses the mweb_url page when the server gives one, and the form only when it is
                // null.
                if ((payUrl = params.getMweb_url()) == null){
                    payUrl = params.getForm();
                }
                // A null referer domain sends buyInventory down the path that renders the string
                // as HTML.
                buyInventory(payUrl, params.getReferer_domain());
                BranelinSDKEvents.logSDKInfo("SDK_fetchPaymentParamsSuc", new HashMap<String, Object>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
            }

            @Override
            public void onFail(BranelinSDKError e) {
                // A failed fetch reports code 101 and closes the UI. No WebView is created in that
                // case.
                listener.onFail(101, e);
                BranelinSDKEvents.logSDKError("SDK_fetchPaymentParamsError", new HashMap<String, Object>() {{
                    put("sdkOrderID", info.getSdkOrderId());
                }}, e, new BranelinSDKModuleInfo("sdk", "purchase"));
                uiAction.exit();
            }
        }, info.getSdkOrderId(), info.getPayLoad(), info.getPrice(), info.getCurrency(), info.getRegion());
    }


    private FrameLayout m_layout;
    private boolean firstVisitH5PayUrl = false;
    private Activity mActivity;
    private BranelinPayInfo info;
    private String mPaymentId;

    /**
     * The constructor only stores its arguments. No work starts until onActivityCreate.
     */
    public ChnH5Payment(BranelinPayInfo info, PaymentAction.PaymentUIAction uiAction, boolean isFromInit, BasePayManager.OnPayResultInternalListener listener) {
        this.info = info;
        this.uiAction = uiAction;
        this.isFromInit = isFromInit;
        this.listener = listener;
    }

    private void buyInventory(final String payUrl, final String referer) {
        // The WebView is created and attached inside runOnUiThread, so the fetch callback may
        // arrive on any thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mPayWebView = new WebView(mActivity);
                mPayWebView.getSettings().setJavaScriptEnabled(true);
                mPayWebView.getSettings().setDefaultTextEncodingName("utf-8");
                mPayWebView.setWebChromeClient(new WebChromeClient());
                mPayWebView.getSettings().setSupportZoom(true);
                mPayWebView.getSettings().setBuiltInZoomControls(true);

                LogUtil.d("payUrl:" + payUrl);

                // With a referer, payUrl is loaded as a URL with a Referer header.
                if (referer != null) {
                    Map<String, String> extraHeaders = new HashMap<>();  //增加referer字段
                    extraHeaders.put("Referer", referer);
                    mPayWebView.loadUrl(payUrl, extraHeaders);
                } else {
                    // With no referer, payUrl is treated as HTML markup with a null base URL. This
                    // fits the form fallback.
                    mPayWebView.loadDataWithBaseURL(null, payUrl, "text/html", "utf-8", null);
                }
                mPayWebView.requestFocus();
                // Alpha 0 keeps the full-size WebView in the layout but invisible.
                mPayWebView.setAlpha(0);
                FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                m_layout.addView(mPayWebView, fl);

                mPayWebView.setWebViewClient(new WebViewClient() {
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            WebResourceRequest request) {
                        LogUtil.d("shouldOverrideUrlLoading(WebView view, WebResourceRequest request)" + request.getUrl().getHost() + " " + request.getUrl().getScheme());
                        LogUtil.d("shouldOverrideUrlLoading->url:" + request.getUrl().toString());
                        String url = request.getUrl().toString();
                        // Every http(s) navigation is sent back through loadUrl so that the
                        // Referer header goes with each page. Returning true stops the WebView's
                        // own load, which would lack the header.
                        if (url.startsWith("http") || url.startsWith("https")) {
                            loadUrl(url, referer);
                            return true;
                        } else
                            return handleOverrideUrlLoading(request.getUrl());
                    }

                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view,
                                                            String url) {
                        LogUtil.d("shouldOverrideUrlLoading(WebView view, String url)" + url);
                        if (url.startsWith("http") || url.startsWith("https")) {
                            loadUrl(url, referer);
                            return true;
                        } else {
                            return handleOverrideUrlLoading(Uri.parse(url));
                        }
                    }

                    @Override
                    public void onPageFinished(WebView view, String url) {
                        super.onPageFinished(view, url);
                        LogUtil.e("onPageFinished");
                    }

                    @Override
                    public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                        LogUtil.i("onReceivedHttpError---code:" + errorResponse.getStatusCode() + "---reason:" + errorResponse.getReasonPhrase());
                    }

                    @Override
                    public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                        LogUtil.e("onReceivedSslError---" + error);
                        // Cancelling rejects the page whose certificate failed.
                        handler.cancel();
                        // Once a pay app was launched, its result check still has to run.
                        if (!firstVisitH5PayUrl) {
                            listener.onFail(108,
                                    BranelinSDKError.newBuilder(10052).setErrorDomain("SDKErrorDomainSDKClient").setDomainCode(error.getPrimaryError()).setClientMessage(String.valueOf(error)).build());
                            uiAction.exit();
                        }
                    }

                    @Override
                    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                        LogUtil.e("onReceivedError---" + description);
                        // Unlike the SSL case, any load error fails the payment with 108 and
                        // exits, even after a pay app was launched.
                        listener.onFail(108,
                                BranelinSDKError.newBuilder(10052).setErrorDomain("SDKErrorDomainSDKClient").setDomainCode(errorCode).setClientMessage(description).build());
                        uiAction.exit();
                    }
                });
            }
        });
    }

    /**
     * Applies the same Referer rule as the first load, so later pages carry the header as well.
     */
    private void loadUrl(String url, String referer) {
        if (referer != null) {
            Map<String, String> extraHeader = new HashMap<>(); //增加referer字段
            extraHeader.put("Referer", referer);
            mPayWebView.loadUrl(url, extraHeader);
        } else
            mPayWebView.loadUrl(url);
    }

    /**
     * Returns true when the WebView must not load the URI itself. Only weixin, alipays and alipay
     * links launch an external app.
     */
    private boolean handleOverrideUrlLoading(Uri uri) {
        String scheme = uri.getScheme();
        if (scheme != null && scheme.equals("weixin")) {
            mWechatPayUri = uri;
            try {
                // Set before launching the app. From then on SSL errors no longer fail the
                // payment, and checkFinishPage is allowed to exit.
                firstVisitH5PayUrl = true;
                mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_WECHAT_PAY);
                return true;
            } catch (Exception e) {
                ToastUtil.center("未安装微信", mActivity);
                listener.onFail(108,
                        BranelinSDKError.newBuilder(10052).setErrorDomain("SDKErrorDomainSDKClient").setClientMessage("该手机没有安装微信").build());
                uiAction.exit();
                return true;
            }
        } else if (scheme != null && (scheme.equals("alipays") || scheme.equals("alipay"))) {
            mAliPayUri = uri;
            try {
                firstVisitH5PayUrl = true;
                mActivity.startActivityForResult(new Intent(Intent.ACTION_VIEW, uri), REQUEST_ALI_PAY);
                return true;
            } catch (Exception e) {
                ToastUtil.center("未安装支付宝", mActivity);
                listener.onFail(108,
                        BranelinSDKError.newBuilder(10052).setErrorDomain("SDKErrorDomainSDKClient").setClientMessage("该手机没有安装支付宝").build());
                uiAction.exit();
                return true;
            }
        } else {
            // Example: a tel: link returns true, so the WebView drops it. A null scheme, or plain
            // http or https, returns false, so the WebView loads it.
            return scheme != null && !scheme.equals("http") && !scheme.equals("https");
        }
    }


    private void checkWechatPayResult() {
        // A null URI means no WeChat link was opened. In that case the only action is to close the
        // UI if another app was launched.
        if (mWechatPayUri == null) {
            checkFinishPage();
        } else {
            // Server verification uses mPaymentId, since the app result itself carries no receipt
            // here.
            validateWechatPayReceipt(mPaymentId, null);
        }
    }

    private void checkAliPayResult() {
        if (mAliPayUri == null) {
            checkFinishPage();
        } else {
            // Alipay verification likewise depends only on mPaymentId.
            validateAliPayReceipt(null, mPaymentId);
        }
    }

    /**
     * Before any pay app was launched, this does nothing and the UI stays open.
     */
    private void checkFinishPage() {
        if (firstVisitH5PayUrl) {
            uiAction.exit();
        }
    }

    /**
     * Success reports 107 and failure reports 109 with the error. Both paths then end in
     * checkFinishPage.
     */
    private void validateWechatPayReceipt(String orderId, String paymentId) {
        LogUtil.d("微信开始验证" + orderId + "  " + paymentId);
        new WeChatReceiptVerifier().startVerification(new WeChatReceiptVerifier.ResultListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_validateWeChatPayReceiptSuccess", new HashMap<String, Object>() {{
                    // A null info logs an empty item ID instead of throwing.
                    put("itemID", info != null ? info.getItemId() : "");
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateWeChatPayReceiptSuccess");
                listener.onSuccess(107);
                checkFinishPage();
            }

            @Override
            public void onFail(BranelinSDKError e) {
                BranelinSDKEvents.logSDKError("SDK_validateWeChatPayReceiptFail", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, e, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + e.toString());
                listener.onFail(109, e);
                checkFinishPage();
            }
        }, orderId, paymentId);
    }

    /**
     * Uses the same success and failure codes and the same exit path as the WeChat check.
     */
    private void validateAliPayReceipt(final String receipt, String paymentId) {
        LogUtil.d("支付宝开始验证" + receipt + "  " + paymentId);
        new AliPayReceiptVerifier().verify(new AliPayReceiptVerifier.VerifyListener() {
            @Override
            public void onSuccess() {
                BranelinSDKEvents.logSDKInfo("SDK_validateAliPayReceiptSuccess", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.d("回调onValidateAliPayReceiptSuccess");
                listener.onSuccess(107);
                checkFinishPage();
            }

            @Override
            public void onFail(BranelinSDKError e) {
                BranelinSDKEvents.logSDKError("SDK_validateAliPayReceiptFail", new HashMap<String, Object>() {{
                    put("itemID", info != null ? info.getItemId() : "");
                }}, e, new BranelinSDKModuleInfo("sdk", "purchase"));
                LogUtil.e("验证失败：" + e.toString());
                listener.onFail(109, e);
                checkFinishPage();
            }
        }, receipt, paymentId);
    }
}
