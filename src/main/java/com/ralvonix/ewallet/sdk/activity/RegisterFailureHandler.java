/*
 * UI-thread handling for a register call that failed with no response object: it shows
 * api_client_error and then turns the processing state off.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class RegisterFailureHandler implements Runnable {

    final RegisterFailureCallback parent;

    RegisterFailureHandler(RegisterFailureCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showMessage(R.string.api_client_error);

        // unlock
        parent.activity.setProcessingVisible(false);
    }
}
