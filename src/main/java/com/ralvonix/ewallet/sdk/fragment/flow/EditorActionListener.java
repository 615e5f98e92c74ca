/*
 * Advances the phone-number step when the keyboard's Done action or an Enter key event arrives in
 * the phone field.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class EditorActionListener implements TextView.OnEditorActionListener {
    final EnterPhoneNumberFragment owner;

    EditorActionListener(EnterPhoneNumberFragment owner) {
        this.owner = owner;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        boolean actionHandled = false;
        // The event may be null when the action comes from the soft keyboard, so it is checked
        // before its key code is read.
        boolean pressedEnter = (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
        boolean pressedDone = (actionId == EditorInfo.IME_ACTION_DONE);
        if (pressedEnter || pressedDone) {
            owner.notifyStepChanged();
            actionHandled = true;
        }

        // True only when the step was advanced, so other editor actions keep their default
        // handling.
        return actionHandled;
    }
}
