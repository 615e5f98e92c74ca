/*
 * Forwards the operator-set API success callback onto the UI thread, where PinResultHandler
 * applies the response to the login activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class PinResultCallback implements ApiResponse2.SuccessCallback {

    final EWalletLoginActivity activity;

    PinResultCallback(EWalletLoginActivity activity) {
        this.activity = activity;
    }
    @Override
    public void onSuccess(final ApiResponse2 response) {
        activity.runOnUiThread(new PinResultHandler(this, response));
    }
}
