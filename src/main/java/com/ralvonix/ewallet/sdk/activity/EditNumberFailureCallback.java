/*
 * Routes a failed edit-number API call to the UI thread, where EditNumberFailureHandler hides
 * processing and shows an error toast.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class EditNumberFailureCallback implements ApiResponse2.FailureCallback {

    final EWalletEditNumberActivity activity;

    EditNumberFailureCallback(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new EditNumberFailureHandler(this));
    }
}
