/*
 * Shows a long toast with the message chosen by PurchaseResultCallback, then returns the dialog to
 * its details and controls.
 */
package com.ralvonix.ewallet.sdk.topupconfirm;

import android.widget.Toast;

/**
 * Shows an error to the user
 */
class ShowErrorRunnable implements Runnable {

    final PurchaseResultCallback callback;
    final int messageResId;

    ShowErrorRunnable(PurchaseResultCallback callback, int messageResId) {
        this.callback = callback;
        this.messageResId = messageResId;
    }

    @Override
    public void run() {
        Toast.makeText(callback.context, messageResId, Toast.LENGTH_LONG).show();
        callback.dialog.showDetails();
    }
}
