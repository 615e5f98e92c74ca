/*
 * Click handler on the no-products view. It retries by calling loadProducts, which shows the
 * loading view and starts a new product update.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.view.View;

class TopupRetryClickListener implements View.OnClickListener {
    final TopupTaskFragment fragment;

    TopupRetryClickListener(TopupTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.loadProducts();
    }
}
