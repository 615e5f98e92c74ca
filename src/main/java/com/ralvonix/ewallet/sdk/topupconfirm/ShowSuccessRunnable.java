package com.ralvonix.ewallet.sdk.topupconfirm;

/**
 * Event for showing success to the user
 */
class ShowSuccessRunnable implements Runnable {

    final PurchaseResultCallback callback;

    ShowSuccessRunnable(PurchaseResultCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // Only switches the views; the balance was already saved in the callback.
        callback.dialog.showSuccess();
    }
}
