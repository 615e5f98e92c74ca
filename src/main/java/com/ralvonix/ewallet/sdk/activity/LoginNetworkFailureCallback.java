/*
 * Handles a login-flow API failure by posting a LoginNetworkFailureHandler to the UI thread, which
 * reports the generic error and unlocks the form.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class LoginNetworkFailureCallback implements ApiResponse2.FailureCallback {
    final EWalletLoginActivity activity;

    LoginNetworkFailureCallback(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new LoginNetworkFailureHandler(this));
    }
}
