/*
 * Handles the add-phone-number response on the UI thread. A failure shows the API's message, or
 * the generic error, and hides progress. On success the returned number is stored on the activity
 * and passed to both fragments, and the pager moves on.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.AddPhoneNumberRequest;

class AddNumberRequestRunnable implements Runnable {
    final ApiResponse2 response;
    final AddNumberResultCallback owner;

    AddNumberRequestRunnable(AddNumberResultCallback owner, ApiResponse2 response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        if (!response.isSuccess()) {
            if (response.hasError()) {
                final JanaApiError error = response.getError();
                owner.activity.showToast(error.getMessageResId());
            } else {
                owner.activity.showToast(R.string.api_client_error);
            }
            owner.activity.setProgressVisible(false);
        } else {
            // The cast assumes that only AddPhoneNumberResponse objects reach this runnable.
            final AddPhoneNumberRequest.AddPhoneNumberResponse resp =
                    (AddPhoneNumberRequest.AddPhoneNumberResponse) response;
            // The activity's phoneNumber field is replaced with the server's value;
            // AddNumberResponseRunnable later saves this field.
            owner.activity.phoneNumber = resp.getPhoneNumber();
            owner.activity.confirmFragment.setPhoneNumber(owner.activity.phoneNumber);
            owner.activity.operatorFragment.setPhoneNumber(owner.activity.phoneNumber);
            owner.activity.viewPager.setCurrentItem(1, true);
            // The code field is emptied after paging to item 1, so that page starts without an
            // earlier code.
            owner.activity.confirmFragment.clearCode();
            owner.activity.setProgressVisible(false);
        }
    }
}
