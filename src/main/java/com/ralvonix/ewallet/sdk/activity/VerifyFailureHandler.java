/*
 * Runs on the UI thread after a verify call fails: it shows api_client_error, then turns
 * processing visibility off so the form is unlocked.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class VerifyFailureHandler implements Runnable {
    final VerifyFailureCallback parent;

    VerifyFailureHandler(VerifyFailureCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.showMessage(R.string.api_client_error);
        parent.activity.setProcessingVisible(false);
    }
}
