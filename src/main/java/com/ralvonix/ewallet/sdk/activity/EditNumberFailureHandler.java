/*
 * Runs on the UI thread after an edit-number request fails, clearing the processing state before
 * toasting the generic API client error.
 */
package com.ralvonix.ewallet.sdk.activity;

import com.ralvonix.ewallet.sdk.R;

class EditNumberFailureHandler implements Runnable {
    final EditNumberFailureCallback parent;

    EditNumberFailureHandler(EditNumberFailureCallback parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.activity.hideProcessing();
        parent.activity.showToast(R.string.api_client_error);
    }
}
