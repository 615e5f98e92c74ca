/*
 * Handles the response to the operator-set request on the UI thread. An unsuccessful response
 * shows a toast and hides progress. A successful one saves the returned phone number to the
 * accounts database and closes the activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.request.operator.OperatorSetRequest;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;

class AddNumberFinishRunnable implements Runnable {
    final ApiResponse2 response;
    final AddNumberFinishCallback callback;

    AddNumberFinishRunnable(AddNumberFinishCallback callback, ApiResponse2 response) {
        this.callback = callback;
        this.response = response;
    }

    @Override
    public void run() {
        // A response can reach the success callback and still be unsuccessful; the error's own
        // message is used when one is attached.
        if (!response.isSuccess()) {
            if (response.hasError()) {
                final JanaApiError error = response.getError();
                callback.activity.showToast(error.getMessageResId());
            } else {
                callback.activity.showToast(R.string.api_client_error);
            }
            callback.activity.setProgressVisible(false);
        } else {
            // The cast assumes this runnable only ever receives OperatorSetResponse objects.
            final OperatorSetRequest.OperatorSetResponse resp =
                    (OperatorSetRequest.OperatorSetResponse) response;
            final AccountsDao dao = AccountsDao.getInstance(callback.activity);
            dao.insertPhoneNumber(resp.getPhoneNumber());
            callback.activity.setProgressVisible(false);
            callback.activity.finish();
        }
    }
}
