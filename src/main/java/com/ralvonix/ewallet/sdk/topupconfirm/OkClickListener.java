package com.ralvonix.ewallet.sdk.topupconfirm;

import android.view.View;

/**
 * OK on the details view: sends the purchase.
 */
final class OkClickListener implements View.OnClickListener {
    final TopupConfirmationDialog dialog;

    OkClickListener(TopupConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.submitPurchase();
    }
}
