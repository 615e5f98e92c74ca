package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.sms.SmsCodeReceiver;

/**
 * Fills a received SMS code into the confirmation step while that step is shown.
 */
final class LoginSmsCodeListener implements SmsCodeReceiver.SmsCodeListener {
    final EWalletLoginActivity activity;

    LoginSmsCodeListener(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCodeReceived(final String code) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (1 == activity.viewPager.getCurrentItem()) {
                    activity.confirmCodeFragment.fillCode(code);
                }
            }
        });
    }
}
