/*
 * On the UI thread, reports a failed request with the generic API client error toast, then hides
 * the progress indicator.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class AddNumberFailRunnable implements Runnable {
    final AddNumberFailCallback callback;

    AddNumberFailRunnable(AddNumberFailCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.showToast(R.string.api_client_error);
        callback.activity.setProgressVisible(false);
    }
}
