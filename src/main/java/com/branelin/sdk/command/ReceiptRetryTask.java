/*
 * When the main-thread Handler runs this after 15 seconds, it resends the receipt check with the
 * handler's command, payment id and order number.
 */
package com.branelin.sdk.command;

class ReceiptRetryTask implements Runnable {
    final ReceiptResponseHandler responseHandler;
    ReceiptRetryTask(ReceiptResponseHandler callback) {
        responseHandler = callback;
    }

    @Override
    public void run() {
        responseHandler.cmd.submitReceipt(responseHandler.paymentId, responseHandler.orderNumber);
    }
}
