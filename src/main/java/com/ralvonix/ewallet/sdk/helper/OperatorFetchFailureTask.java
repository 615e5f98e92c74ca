/*
 * Runnable that calls onError for a completed but unsuccessful response;
 * OperatorFetchResponseHandler posts it to the main thread.
 */
package com.ralvonix.ewallet.sdk.helper;

class OperatorFetchFailureTask implements Runnable {
    final OperatorFetchResponseHandler owner;

    OperatorFetchFailureTask(OperatorFetchResponseHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onError();
    }
}
