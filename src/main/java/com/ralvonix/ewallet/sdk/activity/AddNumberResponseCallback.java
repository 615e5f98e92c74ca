/*
 * Success callback that moves the API response onto the activity's UI thread, where
 * AddNumberResponseRunnable saves the number or reports the error.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class AddNumberResponseCallback implements ApiResponse2.SuccessCallback {
    final EWalletAddNumberActivity activity;

    AddNumberResponseCallback(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final ApiResponse2 response) {
        activity.runOnUiThread(new AddNumberResponseRunnable(this, response));
    }
}
