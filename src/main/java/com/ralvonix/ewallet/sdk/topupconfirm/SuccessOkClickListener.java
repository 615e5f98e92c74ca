package com.ralvonix.ewallet.sdk.topupconfirm;

import android.view.View;

/**
 * OK on the success view: closes the dialog.
 */
final class SuccessOkClickListener implements View.OnClickListener {
    final TopupConfirmationDialog dialog;

    SuccessOkClickListener(TopupConfirmationDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
