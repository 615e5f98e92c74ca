package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;

/**
 * The add button of the numbers tab.
 */
final class AddNumberClickListener implements View.OnClickListener {
    final ManageNumberTaskFragment fragment;

    AddNumberClickListener(ManageNumberTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.openAddNumber();
    }
}
