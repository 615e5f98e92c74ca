/*
 * Forwards the verify API success callback to the UI thread by posting a VerifyResultHandler that
 * carries the response through the activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class VerifyResultCallback implements ApiResponse2.SuccessCallback {

    final EWalletLoginActivity activity;

    VerifyResultCallback(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse2 apiResponse) {
        activity.runOnUiThread(new VerifyResultHandler(this, apiResponse));
    }
}
