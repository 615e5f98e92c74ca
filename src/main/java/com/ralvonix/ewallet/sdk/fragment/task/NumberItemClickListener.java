package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;

import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;

/**
 * A tap on a number of the numbers tab opens its edit screen.
 */
final class NumberItemClickListener implements View.OnClickListener {
    final ManageNumberBinder binder;
    final PhoneNumber number;

    NumberItemClickListener(ManageNumberBinder binder, PhoneNumber number) {
        this.binder = binder;
        this.number = number;
    }

    @Override
    public void onClick(View v) {
        binder.fragment.openEditNumber(number);
    }
}
