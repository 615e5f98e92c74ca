/*
 * Main-thread task posted by TopupLoadCallback after a successful product update; it reruns the
 * fragment's refreshProducts.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

class TopupRefreshRunnable implements Runnable {
    final TopupLoadCallback owner;

    TopupRefreshRunnable(TopupLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.refreshProducts();
    }
}
