/*
 * Gets a code from the SMS code receiver on whatever thread it arrives, and posts that code to the
 * activity's UI thread through AddNumberPageSelectTask2.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.sms.SmsCodeReceiver;

class AddNumberErrorListener implements SmsCodeReceiver.SmsCodeListener {
    final EWalletAddNumberActivity activity;

    AddNumberErrorListener(EWalletAddNumberActivity owner) {
        this.activity = owner;
    }

    @Override
    public void onCodeReceived(String code) {
        activity.runOnUiThread(new AddNumberPageSelectTask2(this, code));
    }
}
