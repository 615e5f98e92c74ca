/*
 * Failure callback for a resend request; it keeps the issuing ResendClickListener and does nothing
 * when called.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import com.ralvonix.apiclient.api.ApiResponse2;

class ResendFailureListener implements ApiResponse2.FailureCallback {
    final ResendClickListener listener;

    ResendFailureListener(ResendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onFailure() {
    }
}
