/*
 * Touch listener that consumes every touch event by returning true, so the attached view's own
 * touch handling never runs.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.view.MotionEvent;
import android.view.View;

class EditNumberTouchBlocker implements View.OnTouchListener {

    final EWalletEditNumberActivity activity;

    EditNumberTouchBlocker(EWalletEditNumberActivity activity) {
        this.activity = activity;
    }
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return true;
    }
}
