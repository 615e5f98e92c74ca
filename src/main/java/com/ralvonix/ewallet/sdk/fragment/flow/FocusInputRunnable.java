/*
 * Runs after the delay posted by the phone fragment's onResume. It focuses the phone field and
 * asks the input method service to show the soft keyboard for it.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

class FocusInputRunnable implements Runnable {
    final EnterPhoneNumberFragment owner;

    final WeakReference<EditText> inputRef;

    FocusInputRunnable(EnterPhoneNumberFragment owner, WeakReference<EditText> inputRef) {
        this.owner = owner;
        this.inputRef = inputRef;
    }

    @Override
    public void run() {
        // The field is held weakly, so if it was released before the delay ran, nothing happens.
        EditText phoneInput = inputRef.get();

        if (phoneInput != null) {
            phoneInput.requestFocus();

            Context context = owner.getContext();
            if (context != null) {
                InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(phoneInput, InputMethodManager.SHOW_IMPLICIT);
            }
        }
    }
}
