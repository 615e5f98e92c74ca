/*
 * UI-thread reaction to a failed call in the login flow: it shows the generic API client error and
 * then sets processing visibility off.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class LoginNetworkFailureHandler implements Runnable {

    final LoginNetworkFailureCallback parent;

    LoginNetworkFailureHandler(LoginNetworkFailureCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showMessage(R.string.api_client_error);

        // unlock
        parent.activity.setProcessingVisible(false);
    }
}
