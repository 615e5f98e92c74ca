/*
 * Posts a failed verify call to the UI thread as a VerifyFailureHandler, which shows the generic
 * error and unlocks the form.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class VerifyFailureCallback implements ApiResponse2.FailureCallback {


    final EWalletLoginActivity activity;

    VerifyFailureCallback(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new VerifyFailureHandler(this));
    }
}
