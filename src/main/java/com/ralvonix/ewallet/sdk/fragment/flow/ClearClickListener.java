/*
 * Empties the owning fragment's phone input when clicked, then refreshes the clear button so it
 * hides again.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.view.View;

class ClearClickListener implements View.OnClickListener {
    final EnterPhoneNumberFragment owner;

    ClearClickListener(EnterPhoneNumberFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.phoneInput.setText("");
        owner.updateClearButton();
    }
}
