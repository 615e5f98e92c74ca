/*
 * Forwards clicks on the add-number flow's next button to the activity's onNextClicked, holding no
 * state of its own.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.View;

class AddNumberButtonClickListener implements View.OnClickListener {
    final EWalletAddNumberActivity activity;

    AddNumberButtonClickListener(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.onNextClicked();
    }
}
