package com.ralvonix.ewallet.sdk.activity;

/**
 * Shows a toast with the given message on the activity.
 */
class AddNumberToastRunnable implements Runnable {
    final int resId;
    final EWalletAddNumberActivity activity;

    AddNumberToastRunnable(EWalletAddNumberActivity activity, int resId) {
        this.activity = activity;
        this.resId = resId;
    }

    /**
     * Post this with runOnUiThread, because toasts must be shown from the main thread.
     */
    @Override
    public void run() {
        activity.showToast(resId);
    }
}
