/*
 * Reruns the operator fragment's load when the retry button on the failed panel is clicked.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final SelectOperatorFragment owner;

    RetryClickListener(SelectOperatorFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        owner.loadOperators();
    }
}
