/*
 * Handles an API response on the UI thread. Errors show the API's message, or the generic client
 * error, and hide progress. Success saves the activity's current phone number to the accounts
 * database and moves the pager to item 2.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

class AddNumberResponseRunnable implements Runnable {
    final ApiResponse2 response;
    final AddNumberResponseCallback callback;

    AddNumberResponseRunnable(AddNumberResponseCallback callback, ApiResponse2 response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        if (!response.isSuccess()) {
            if (response.hasError()) {
                final JanaApiError error = response.getError();
                callback.activity.showToast(error.getMessageResId());
            } else {
                callback.activity.showToast(R.string.api_client_error);
            }
            callback.activity.setProgressVisible(false);
        } else {
            // Unlike AddNumberFinishRunnable, the saved number comes from the activity's
            // phoneNumber field rather than from the response.
            final AccountsDao dao = AccountsDao.getInstance(callback.activity);
            dao.insertPhoneNumber(new PhoneNumber(callback.activity.phoneNumber));
            callback.activity.viewPager.setCurrentItem(2, true);
            callback.activity.setProgressVisible(false);
        }
    }
}
