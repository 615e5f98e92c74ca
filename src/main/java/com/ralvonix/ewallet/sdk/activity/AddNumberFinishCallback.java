/*
 * Success callback that forwards the API response to the activity's UI thread, where
 * AddNumberFinishRunnable handles both error and operator results.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class AddNumberFinishCallback implements ApiResponse2.SuccessCallback {
    final EWalletAddNumberActivity activity;

    AddNumberFinishCallback(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final ApiResponse2 response) {
        activity.runOnUiThread(new AddNumberFinishRunnable(this, response));
    }
}
