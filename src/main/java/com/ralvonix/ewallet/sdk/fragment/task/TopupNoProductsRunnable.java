/*
 * Main-thread task posted by TopupLoadCallback when a product update fails; it switches the
 * fragment to its no-products view.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

class TopupNoProductsRunnable implements Runnable {
    final TopupLoadCallback owner;

    TopupNoProductsRunnable(TopupLoadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.fragment.showNoProducts();
    }
}
