/*
 * Reacts to a choice in the topup number spinner, reading the selected key rather than the
 * position.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;
import android.widget.AdapterView;

class TopupSpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    final TopupTaskFragment fragment;

    TopupSpinnerSelectionListener(TopupTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
        String phoneNumber = fragment.numberSpinner.getKey();
        // The "add_number" sentinel opens the add screen and resets the selection with a null key,
        // skipping saveSelectedNumber. Any real number is saved as the last choice and its
        // products are redrawn.
        if ("add_number".equals(phoneNumber)) {
            fragment.openAddNumber();
            fragment.numberSpinner.setSelectionByKey(null);
        } else {
            fragment.saveSelectedNumber(phoneNumber);
            fragment.refreshProducts();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
