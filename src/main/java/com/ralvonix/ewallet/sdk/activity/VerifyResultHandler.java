/*
 * Handles a verify response on the UI thread: processing is turned off first, then a failure shows
 * the server's error message or the generic one, while a success finishes the login activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;

class VerifyResultHandler implements Runnable {
    final VerifyResultCallback parent;
    final ApiResponse2 response;

    VerifyResultHandler(VerifyResultCallback parent, ApiResponse2 response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        // Unlocking before the branch means the form is usable again on both outcomes.
        parent.activity.setProcessingVisible(false);
        if (!response.isSuccess()) {
            if (response.hasError()) {
                JanaApiError error = response.getError();
                parent.activity.showMessage(error.getMessageResId());
            } else {
                parent.activity.showMessage(R.string.api_client_error);
            }
        } else {
            // close login activity
            parent.activity.finish();
        }
    }
}
