/*
 * Applies an operator-set response on the UI thread. A failure shows the server's error message,
 * or the generic one when no error is attached, and unlocks the form. A success saves the returned
 * phone number and unlocks, then moves the pager to page 3 when demo data should be shown, or
 * otherwise finishes the login activity.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.request.operator.OperatorSetRequest;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.helper.DisplayPreferences;

class PinResultHandler implements Runnable {
    
    final PinResultCallback parent;
    final ApiResponse2 response;

    PinResultHandler(PinResultCallback parent, ApiResponse2 response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        if (!response.isSuccess()) {
            if (response.hasError()) {
                JanaApiError error = response.getError();
                parent.activity.showMessage(error.getMessageResId());
            } else {
                parent.activity.showMessage(R.string.api_client_error);
            }

            // unlock
            parent.activity.setProcessingVisible(false);
        }else {

            // A successful response is cast to OperatorSetResponse, and the number saved comes
            // from this response, not from the activity's own field.
            OperatorSetRequest.OperatorSetResponse operatorSetResponse =
                    (OperatorSetRequest.OperatorSetResponse)response;
            AccountsDao.getInstance(parent.activity).insertPhoneNumber(operatorSetResponse.getPhoneNumber());


            // unlock
            parent.activity.setProcessingVisible(false);

            if (DisplayPreferences.shouldShowDemoData(parent.activity)) {
                parent.activity.viewPager.setCurrentItem(3, true);
            } else {
                parent.activity.finish();
            }
        }
    }
}
