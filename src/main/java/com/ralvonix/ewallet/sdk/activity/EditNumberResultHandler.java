/*
 * Applies an edit-number API response on the UI thread: a success stores the activity's phone
 * number, posts a PhoneDetailsUpdatedBusEvent and finishes the activity, while a failure hides
 * processing and toasts an error message.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.helper.BusHelper;

class EditNumberResultHandler implements Runnable {

    final EditNumberResultCallback callback;
    final ApiResponse2 response;

    EditNumberResultHandler(EditNumberResultCallback callback, ApiResponse2 response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        if (response.isSuccess()) {
            // add number
            AccountsDao.getInstance(callback.activity).insertPhoneNumber(callback.activity.phoneNumber);

            // notify
            BusHelper.postOnUiThread(new PhoneDetailsUpdatedBusEvent());

            callback.activity.finish();
        } else {
            callback.activity.hideProcessing();
            // hasError separates a failure that carries a typed error with its own message
            // resource from one that carries none, which falls back to api_client_error.
            if (response.hasError()) {
                JanaApiError error = response.getError();
                callback.activity.showToast(error.getMessageResId());
            } else {
                callback.activity.showToast(R.string.api_client_error);
            }
        }
    }
}
