/*
 * Posts the edit-number API response to the UI thread as an EditNumberResultHandler, which then
 * updates the database, the event bus and the activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class EditNumberResultCallback implements ApiResponse2.SuccessCallback {

    final EWalletEditNumberActivity activity;

    EditNumberResultCallback(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse2 response) {
        activity.runOnUiThread(new EditNumberResultHandler(this, response));
    }
}
