/*
 * Handles a top-up response that arrived, though the response itself may still report an error. An
 * unsuccessful response leads to an error toast, a return to the details view and a failure event.
 * A successful one stores any returned balance, then queues the success view and records a success
 * event. The dialog and context are shared with the runnables it creates.
 */
package com.ralvonix.ewallet.sdk.topupconfirm;

import android.content.Context;

import com.ralvonix.apiclient.api.ApiResponse2;
import com.ralvonix.apiclient.api.exceptions.JanaApiError;
import com.ralvonix.apiclient.util.Clock;
import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.request.topup.TopupRequest;
import com.ralvonix.ewallet.sdk.busevent.BalanceUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.Balance;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.ThreadUtils;

/**
 * Callback for purchase results
 */
class PurchaseResultCallback implements ApiResponse2.SuccessCallback {

    /**
     * Read by ShowErrorRunnable and ShowSuccessRunnable through this callback.
     */
    final TopupConfirmationDialog dialog;
    final Context context;
    PurchaseResultCallback(TopupConfirmationDialog dialog, Context context) {
        this.dialog = dialog;
        this.context = context;
    }

    @Override
    public void onSuccess(ApiResponse2 response) {
        // The cast assumes the request was a TopupRequest; any other response type would throw
        // ClassCastException.
        TopupRequest.TopupResponse topupResponse = (TopupRequest.TopupResponse) response;
        if (!topupResponse.isSuccess()) { // Show error message
            // Falls back to the generic client error text when the response carries no error
            // object; otherwise the error supplies its own message resource.
            int messageResId = R.string.api_client_error;
            JanaApiError error = topupResponse.getError();
            if (error != null) {
                messageResId = error.getMessageResId();
            }
            ThreadUtils.runOnMainThread(new ShowErrorRunnable(this, messageResId));
            // The last label is the error's simple class name, or null when no error was given.
            ActivityTracker.track(context, new String[]{context.getString(R.string.k_ewallet), context.getString(R.string.k_topup_flow), context.getString(R.string.k_failure), dialog.phoneNumber, dialog.product.getProductId(),
                    error != null ? error.getClass().getSimpleName() : null});
        } else { // Saves balance change
            Balance balance = topupResponse.getBalance();
            // With no balance in the response nothing is written and no BalanceUpdatedBusEvent is
            // posted, but the success view is still shown below.
            if (balance != null) {
                AccountsDao dao = AccountsDao.getInstance(context);
                dao.upsertBalance(balance);
                // Stamps the last top-up time for this phone number with the current Clock time.
                dao.updateLastTopup(dialog.phoneNumber, Clock.getInstance().currentTimeMillis());
                BusHelper.postOnUiThread(new BalanceUpdatedBusEvent());
            }
            ThreadUtils.runOnMainThread(new ShowSuccessRunnable(this));
            ActivityTracker.track(context, new String[]{context.getString(R.string.k_ewallet), context.getString(R.string.k_topup_flow), context.getString(R.string.k_success), dialog.phoneNumber, dialog.product.getProductId()});
        }
    }
}
