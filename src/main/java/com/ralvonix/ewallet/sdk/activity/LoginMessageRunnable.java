/*
 * Runnable that shows one fixed message on the login activity; the resource id is captured at
 * construction and shown when run executes.
 */
package com.ralvonix.ewallet.sdk.activity;

class LoginMessageRunnable implements Runnable {

    final EWalletLoginActivity activity;
    final int messageResId;

    LoginMessageRunnable(EWalletLoginActivity activity, int messageResId) {
        this.activity = activity;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        activity.showMessage(messageResId);
    }
}
