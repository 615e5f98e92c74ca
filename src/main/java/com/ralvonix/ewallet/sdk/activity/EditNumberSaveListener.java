/*
 * Click listener that passes a click to the activity's saveChanges; the clicked view itself is
 * ignored.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class EditNumberSaveListener implements View.OnClickListener {
    final EWalletEditNumberActivity activity;

    EditNumberSaveListener(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.saveChanges();
    }
}
