/*
 * Failure callback for an API request that moves to the activity's UI thread and runs
 * AddNumberFailRunnable there.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class AddNumberFailCallback implements ApiResponse2.FailureCallback {
    final EWalletAddNumberActivity activity;

    AddNumberFailCallback(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new AddNumberFailRunnable(this));
    }
}
