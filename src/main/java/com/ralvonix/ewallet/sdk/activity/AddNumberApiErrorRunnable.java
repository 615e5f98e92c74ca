/*
 * Runs on the UI thread after a failed request: it shows the generic API client error toast and
 * hides the activity's progress indicator.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class AddNumberApiErrorRunnable implements Runnable {
    final AddNumberApiErrorCallback callback;

    AddNumberApiErrorRunnable(AddNumberApiErrorCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.showToast(R.string.api_client_error);
        callback.activity.setProgressVisible(false);
    }
}
