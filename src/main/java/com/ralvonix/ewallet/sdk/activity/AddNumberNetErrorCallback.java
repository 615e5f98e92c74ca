/*
 * Network-failure callback that moves to the activity's UI thread and runs
 * AddNumberNetErrorRunnable there.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class AddNumberNetErrorCallback implements ApiResponse2.FailureCallback {
    final EWalletAddNumberActivity activity;

    AddNumberNetErrorCallback(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new AddNumberNetErrorRunnable(this));
    }
}
