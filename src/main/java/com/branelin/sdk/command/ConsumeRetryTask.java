/*
 * When the main-thread Handler runs this after its delay, it resends the consume request using the
 * handler's command and order id.
 */
package com.branelin.sdk.command;

class ConsumeRetryTask implements Runnable {
    final ConsumeResponseHandler responseHandler;
    ConsumeRetryTask(ConsumeResponseHandler handler) {
        responseHandler = handler;
    }

    @Override
    public void run() {
        responseHandler.cmd.submitConsume(responseHandler.gameOrderId);
    }
}
