/*
 * Shows a long toast with the generic API client error, then returns the dialog to its details and
 * controls; unlike ShowErrorRunnable, the message is fixed.
 */
package com.ralvonix.ewallet.sdk.topupconfirm;

import android.widget.Toast;

import com.ralvonix.ewallet.sdk.R;

/**
 * Event for showing a purchase failure to the user
 */
class ShowFailureRunnable implements Runnable {

    final PurchaseFailureCallback callback;

    ShowFailureRunnable(PurchaseFailureCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        Toast.makeText(callback.context, R.string.api_client_error, Toast.LENGTH_LONG).show();
        callback.dialog.showDetails();
    }
}
