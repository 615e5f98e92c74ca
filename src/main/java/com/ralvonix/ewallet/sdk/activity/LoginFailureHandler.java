/*
 * Shows the generic API client error, then turns processing visibility off so the login form is
 * unlocked again.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class LoginFailureHandler implements Runnable {

    final LoginFailureCallback parent;

    LoginFailureHandler(LoginFailureCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showMessage(R.string.api_client_error);

        parent.activity.setProcessingVisible(false);
    }
}
