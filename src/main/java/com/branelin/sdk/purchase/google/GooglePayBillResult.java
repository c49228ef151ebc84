/*
 * Wraps one billing response code and its message; only the code defined as OK in GooglePayBilling
 * counts as success, and every other code, including the local disconnect code, counts as failure.
 */
package com.branelin.sdk.purchase.google;

/**
 * g支付的结果
 */
public class GooglePayBillResult {
    /**
     * 接口返回码
     */
    int mResponse;
    /**
     * 返回信息
     */
    String mMessage;

    public GooglePayBillResult(int response, String message) {
        mResponse = response;
        mMessage = message;
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == GooglePayBilling.BILLING_RESPONSE_RESULT_OK;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    @Override
    public String toString() {
        return "BillResult Code: " + getResponse() + " BillResultMsg: " + getMessage();
    }
}
