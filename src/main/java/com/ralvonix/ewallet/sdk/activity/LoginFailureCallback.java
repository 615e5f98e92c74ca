/*
 * Moves a failed login API call onto the UI thread, where LoginFailureHandler shows the generic
 * error and unlocks the screen.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class LoginFailureCallback implements ApiResponse2.FailureCallback {

    final EWalletLoginActivity activity;

    LoginFailureCallback(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onFailure() {
        activity.runOnUiThread(new LoginFailureHandler(this));
    }
}
