/*
 * Processes the confirm-user response of the registration step on the UI thread. A failure shows
 * the error, and when that error is a DeviceAlreadyRegistered it also logs a known-device screen
 * and calls onBackPressed. A success starts the code countdown, saves the session token, user id
 * and currency, schedules sync, stores the phone number in the database and as the last login
 * number, and refreshes the balance. It then either finishes the activity or moves to page 2.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.DeviceAlreadyRegistered;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.api.user.ConfirmUserRequest;
import com.ralvonix.ewallet.sdk.core.PrefsHelper;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.CurrencyHelper;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;
import com.ralvonix.ewallet.sdk.helper.SyncScheduler;

class RegisterResultHandler implements Runnable {

    final RegisterResultCallback parent;
    final ApiResponse2 response;

    RegisterResultHandler(RegisterResultCallback parent, ApiResponse2 response) {
        this.parent = parent;
        this.response = response;
    }

    @Override
    public void run() {
        if(!response.isSuccess()) {
            if (response.hasError()) {
                JanaApiError error = response.getError();
                parent.activity.showMessage(error.getMessageResId());

                // isAssignableFrom also matches subclasses, so any subtype of
                // DeviceAlreadyRegistered triggers the tracking and the back navigation.
                if (DeviceAlreadyRegistered.class.isAssignableFrom(error.getClass())) {

                    // track screen
                    ActivityTracker.trackScreen(parent.activity, new String[]{
                            parent.activity.getString(R.string.k_ewallet),
                            parent.activity.getString(R.string.k_reg_flow),
                            parent.activity.getString(R.string.k_known_device_block),
                            null,
                            SessionHelper.getHostAppId(parent.activity)
                    });

                    // onBackPressed runs while processing is still visible, and the unlock below
                    // follows it on this same path.
                    parent.activity.onBackPressed();
                }
            } else {
                parent.activity.showMessage(R.string.api_client_error);
            }

            // unlock
            parent.activity.setProcessingVisible(false);
        }else {

            // The cast assumes a successful response is a ConfirmUserResponse; the phone number
            // saved below comes from the activity, not from this response.
            ConfirmUserRequest.ConfirmUserResponse registerResponse = (ConfirmUserRequest.ConfirmUserResponse)response;

            // start countdown
            parent.activity.confirmCodeFragment.startCountdown();

            // store user information
            SessionHelper.setSessionToken(parent.activity, registerResponse.getSessionToken());
            SessionHelper.setUserId(parent.activity, registerResponse.getUserId());

            // store currency
            CurrencyHelper.saveCurrencyCode(
                    parent.activity,
                    registerResponse.getCurrencyCode());

            // schedule sync
            SyncScheduler.scheduleSync(parent.activity);

            // save phone number
            AccountsDao.getInstance(parent.activity).insertPhoneNumber(new PhoneNumber(parent.activity.phoneNumber));

            // remember the last login number
            PrefsHelper.putString(parent.activity, "com.ralvonix.ewallet.sdk.LAST_LOGIN_NUMBER", parent.activity.phoneNumber);

            // fetch balance data
            CurrencyHelper.refreshBalanceForCurrent(parent.activity);

            // When no operator choice is needed the activity finishes at once without unlocking;
            // otherwise the pager animates to page 2 and the form is unlocked for that step.
            if (!registerResponse.isOperatorSelectionRequired()) {
                parent.activity.finish();
            } else {
                parent.activity.viewPager.setCurrentItem(2, true);

                // unlock
                parent.activity.setProcessingVisible(false);
            }
        }
    }
}
