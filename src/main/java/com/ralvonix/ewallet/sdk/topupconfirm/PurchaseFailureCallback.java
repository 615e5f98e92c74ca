/*
 * Handles the failure callback of the top-up request: onFailure queues a ShowFailureRunnable
 * through ThreadUtils.runOnMainThread, then records a failure event labelled with the dialog's
 * phone number and product ID.
 */
package com.ralvonix.ewallet.sdk.topupconfirm;

import android.content.Context;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.ThreadUtils;

/**
 * Callback class for purchase failure processing
 */
class PurchaseFailureCallback implements ApiResponse2.FailureCallback {

    /**
     * Package-private so ShowFailureRunnable can reach the dialog and context through this
     * callback.
     */
    final TopupConfirmationDialog dialog;
    final Context context;

    PurchaseFailureCallback(TopupConfirmationDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onFailure() {
        ThreadUtils.runOnMainThread(new ShowFailureRunnable(this));
        ActivityTracker.track(context, new String[]{context.getString(R.string.k_ewallet), context.getString(R.string.k_topup_flow), context.getString(R.string.k_failure), dialog.phoneNumber, dialog.product.getProductId()});
    }
}
