/*
 * On the UI thread, answers a network failure with the generic API client error toast and hides
 * the progress indicator.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class AddNumberNetErrorRunnable implements Runnable {
    final AddNumberNetErrorCallback callback;

    AddNumberNetErrorRunnable(AddNumberNetErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.showToast(R.string.api_client_error);
        callback.activity.setProgressVisible(false);
    }
}
