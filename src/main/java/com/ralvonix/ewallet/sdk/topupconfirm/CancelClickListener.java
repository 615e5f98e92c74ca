package com.ralvonix.ewallet.sdk.topupconfirm;

import android.view.View;

/**
 * Cancel on the details view: closes the dialog without buying.
 */
final class CancelClickListener implements View.OnClickListener {
    final TopupConfirmationDialog dialog;

    CancelClickListener(TopupConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
