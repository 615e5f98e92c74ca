/*
 * Click listener that closes the edit-number activity by calling finish, without saving anything.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class EditNumberCloseListener implements View.OnClickListener {
    final EWalletEditNumberActivity activity;

    EditNumberCloseListener(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.finish();
    }
}
