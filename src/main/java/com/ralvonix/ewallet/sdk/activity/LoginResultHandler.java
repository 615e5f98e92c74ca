/*
 * Handles the login request's response on the UI thread. A success records the returned phone
 * number, passes it to the confirm-code and operator fragments, animates the pager to page 1 and
 * starts the code countdown. A failure shows the server's error message or the generic one, and
 * both paths unlock the form.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.LoginRequest;

class LoginResultHandler implements Runnable {

    final LoginResultCallback parent;
    final ApiResponse2 response;

    LoginResultHandler(LoginResultCallback parent, ApiResponse2 response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        if (response.isSuccess()) {

            // The cast assumes a successful response is a LoginRequest.LoginResponse, and the
            // number is stored on the activity before both fragments are handed it from there.
            LoginRequest.LoginResponse loginResponse = (LoginRequest.LoginResponse)response;
            parent.activity.phoneNumber = loginResponse.getPhoneNumber();
            parent.activity.confirmCodeFragment.setPhoneNumber(parent.activity.phoneNumber);
            parent.activity.operatorFragment.setPhoneNumber(parent.activity.phoneNumber);
            parent.activity.viewPager.setCurrentItem(1, true);
            parent.activity.confirmCodeFragment.startCountdown();

            // unlock
            parent.activity.setProcessingVisible(false);
        }
        else {
            if (response.hasError()) {
                JanaApiError error = response.getError();
                parent.activity.showMessage(error.getMessageResId());
            } else {
                parent.activity.showMessage(R.string.api_client_error);
            }

            // unlock
            parent.activity.setProcessingVisible(false);
        }
    }
}
