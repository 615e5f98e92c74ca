/*
 * Delivers the login API success callback to the UI thread by wrapping the response in a
 * LoginResultHandler posted through the activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;

class LoginResultCallback implements ApiResponse2.SuccessCallback {

    final EWalletLoginActivity activity;

    LoginResultCallback(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(ApiResponse2 response){
        activity.runOnUiThread(new LoginResultHandler(this, response));
    }
}
