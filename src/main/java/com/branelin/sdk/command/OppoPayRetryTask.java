/*
 * A Runnable posted by OppoPayResponseHandler after status 1022. It re-sends the same payment and
 * transaction ids through the same validator, so the callback and retryCount carry over.
 */
package com.branelin.sdk.command;

class OppoPayRetryTask implements Runnable {
    final OppoPayResponseHandler oph;
    OppoPayRetryTask(OppoPayResponseHandler oph) {
        this.oph = oph;
    }
    @Override
    public void run() {
        oph.validator.sendValidationRequest(oph.paymentId, oph.transactionId);
    }

}
