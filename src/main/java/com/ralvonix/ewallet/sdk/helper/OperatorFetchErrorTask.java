/*
 * Runnable that calls the stored callback's onError; OperatorFetchErrorHandler posts it to the
 * main thread.
 */
package com.ralvonix.ewallet.sdk.helper;

class OperatorFetchErrorTask implements Runnable {
    final OperatorFetchErrorHandler owner;

    OperatorFetchErrorTask(OperatorFetchErrorHandler owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.callback.onError();
    }
}
