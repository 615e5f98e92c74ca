/*
 * Forwards clicks on the login screen's button to submitCurrentStep, leaving the activity to
 * decide what the current step submits.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class LoginButtonClickListener implements View.OnClickListener {
    final EWalletLoginActivity activity;

    LoginButtonClickListener(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.submitCurrentStep();
    }
}
