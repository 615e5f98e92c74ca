/*
 * Moves the add-number API success callback onto the UI thread by wrapping the response in an
 * AddNumberRequestRunnable posted through the activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class AddNumberResultCallback implements ApiResponse2.SuccessCallback{
    final EWalletAddNumberActivity activity;

    AddNumberResultCallback(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(final ApiResponse2 response) {

        activity.runOnUiThread(new AddNumberRequestRunnable(this, response));
    }

}
