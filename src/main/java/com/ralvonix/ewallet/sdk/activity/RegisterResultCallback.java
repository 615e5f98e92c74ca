/*
 * Hands the register API success callback to the UI thread by posting a RegisterResultHandler that
 * carries the response through the activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class RegisterResultCallback implements ApiResponse2.SuccessCallback {

    final EWalletLoginActivity activity;

    RegisterResultCallback(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse2 response) {
        activity.runOnUiThread(new RegisterResultHandler(this, response));
    }
}
