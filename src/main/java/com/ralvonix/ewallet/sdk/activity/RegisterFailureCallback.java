/*
 * Posts a failed register call to the UI thread as a RegisterFailureHandler, which shows the
 * generic error and unlocks the login form.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class RegisterFailureCallback implements ApiResponse2.FailureCallback{

    final EWalletLoginActivity activity;

    RegisterFailureCallback(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new RegisterFailureHandler(this));
    }
}
