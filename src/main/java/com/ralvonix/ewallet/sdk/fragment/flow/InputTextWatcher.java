package com.ralvonix.ewallet.sdk.fragment.flow;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Shows the clear button only while the phone input holds text.
 */
final class InputTextWatcher implements TextWatcher {
    final EnterPhoneNumberFragment owner;

    InputTextWatcher(EnterPhoneNumberFragment owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        owner.updateClearButton();
    }
}
