/*
 * Runnable that shows a message as an error on the confirm fragment, but only while the pager is
 * on page 1.
 */
package com.ralvonix.ewallet.sdk.activity;

class AddNumberPageSelectTask implements Runnable {
    final AddNumberMessageListener parent;
    final String message;

    AddNumberPageSelectTask(AddNumberMessageListener parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void run() {
        // On any other page the message is discarded, not kept for later.
        if (1 == parent.activity.viewPager.getCurrentItem()) {
            parent.activity.confirmFragment.setErrorMessage(message);
        }
    }
}
