/*
 * Receives product-update results for one TopupTaskFragment and moves them to the main thread,
 * whichever thread the updater calls back on. Success posts TopupRefreshRunnable, which redraws
 * products from the database, and failure posts TopupNoProductsRunnable, which shows the
 * no-products view.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import com.ralvonix.ewallet.sdk.helper.ThreadUtils;
import com.ralvonix.ewallet.sdk.helper.TopupProductUpdater;

class TopupLoadCallback implements TopupProductUpdater.ProductListener {
    final TopupTaskFragment fragment;

    TopupLoadCallback(TopupTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onProductsUpdated() {
        ThreadUtils.runOnMainThread(new TopupRefreshRunnable(this));
    }

    @Override
    public void onProductsUpdateFailed() {
        ThreadUtils.runOnMainThread(new TopupNoProductsRunnable(this));
    }
}
