/*
 * A Runnable that GooglePayResponseHandler posts after status 1022. It re-sends the same purchase
 * data and signature through the same validator, so the callback and retryCount carry over.
 */
package com.branelin.sdk.command;

class GooglePayRetryTask implements Runnable {
    final GooglePayResponseHandler gph;
    GooglePayRetryTask(GooglePayResponseHandler gph) {
        this.gph = gph;
    }
    @Override
    public void run() {
        gph.validator.sendValidationRequest(gph.purchaseData, gph.signature);
    }
}
