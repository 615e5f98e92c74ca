/*
 * Success callback for a resend request; it keeps the issuing ResendClickListener and ignores the
 * returned response.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import com.ralvonix.apiclient.api.ApiResponse2;

class ResendSuccessListener implements ApiResponse2.SuccessCallback {
    final ResendClickListener listener;

    ResendSuccessListener(ResendClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onSuccess(ApiResponse2 result) {
    }
}
