/*
 * Sends a Google Play purchase (purchase data plus signature) to the pay service for server-side
 * checking and reports the outcome to a GooglePayValidateCallback. validate stores the callback
 * and sends. buildRequestBody makes a timestamped JSON body and passes it through
 * WebUtil.encryptSHA256. The request then runs through executeWithRetry with a
 * GooglePayResponseHandler. When the server answers status 1022, that handler re-sends through
 * GooglePayRetryTask, and every attempt shares this instance's callback and retryCount.
 */
package com.branelin.sdk.command;

import android.text.TextUtils;

import com.base.network.HeaderManager;
import com.base.util.LogUtil;
import com.base.util.StringUtil;
import com.base.util.WebUtil;
import com.branelin.core.info.BranelinSDKError;
import com.branelin.sdk.net.ApiHostManager;
import com.branelin.sdk.network.api.ValidateGooglePlayReceiptApi;
import com.branelin.sdk.network.model.RequestParams;
import com.branelin.sdk.network.model.ResultStatus;

import java.util.Map;

import org.json.JSONObject;

public class GooglePayReceiptValidator {

    /**
     * Set by validate and read by the response handler. While it is null, buildRequestBody returns
     * null and nothing is sent.
     */
    GooglePayValidateCallback callback;
    /**
     * Counts the re-sends made after status 1022. The response handler gives up once it reaches 2.
     * A new instance starts at 0.
     */
    int retryCount;

    public interface GooglePayValidateCallback {
        void onSuccess();
        void onFail(BranelinSDKError e);
    }

    void sendValidationRequest(String purchaseData, String signature) {
        String requestBody = buildRequestBody(purchaseData, signature);
        LogUtil.i("requestBody:" + requestBody);
        // A blank body means either the callback is null or buildRequestBody has already reported
        // a failure. Returning here avoids sending a request and reporting twice.
        if (StringUtil.isBlank(requestBody)) return;
        Map<String, String> headers = HeaderManager.getInstance().getHeadersMap();
        // header values may carry credentials, so only the keys are logged
        for (String key:headers.keySet()) {
            LogUtil.d("key-"+key);
        }
        // The 3 given to executeWithRetry governs retries inside RequestParams. These are separate
        // from the 1022 re-sends, which only the response handler counts in retryCount.
        RequestParams.getInstance().executeWithRetry(ApiHostManager.payService()
                        .create(ValidateGooglePlayReceiptApi.class)
                        .request(HeaderManager.getInstance().getHeadersMap(), requestBody),
                new GooglePayResponseHandler(this, purchaseData, signature), 3);
    }

    /**
     * The callback must be non-null, or no request is built or sent.
     */
    public void validate(GooglePayValidateCallback callback, String purchaseData, String signature) {
        this.callback = callback;
        sendValidationRequest(purchaseData, signature);
    }

    private String buildRequestBody(String purchaseData, String signature) {
        String requestBody = null;
        if (callback != null) {
            try {
                JSONObject ext = new JSONObject();

                ext.put("purchase_data", purchaseData);
                ext.put("data_signature", signature);
                // The timestamp is in whole seconds, computed by integer division. For example,
                // 12,345,678 ms becomes 12345. Each re-send rebuilds the body, so it gets a fresh
                // timestamp.
                ext.put("timestamp", (System.currentTimeMillis() / 1000));

                // The return value is ignored and the body is read from ext afterwards, so any
                // change this call makes has to be made to ext itself.
                WebUtil.encryptSHA256(ext);
                requestBody = ext.toString();

                // An empty body is reported as error 10033 but still returned. The caller's blank
                // check then stops the send.
                if (TextUtils.isEmpty(requestBody)) {
                    callback.onFail(BranelinSDKError.newBuilder(10033)
                            .reason("validateGooglePayReceiptNetworkError")
                            .cause(new Exception("requestBody is null"))
                            .domain("SDKErrorDomainSDKClient")
                            .build());
                }
            } catch (Exception e) {
                // Any exception from building or encrypting the JSON is reported as 10033 with the
                // exception as its cause. The method then returns null.
                callback.onFail(BranelinSDKError.newBuilder(10033)
                        .reason("validateGooglePayReceiptNetworkError")
                        .cause(e)
                        .domain("SDKErrorDomainSDKClient")
                        .build());
            }
        }

        return requestBody;
    }

    final boolean isRetryState(ResultStatus status) {
        // A null status never counts as retryable. Only the exact code 1022 does.
        return (status == null) ? false : (status.getCode() == 1022);
    }
}
