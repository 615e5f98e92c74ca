package com.ralvonix.ewallet.sdk.activity;

class AddNumberPageSelectTask2 implements Runnable {
    final AddNumberErrorListener parent;
    final String message;

    AddNumberPageSelectTask2(AddNumberErrorListener parent, String message) {
        this.parent = parent;
        this.message = message;
    }

    @Override
    public void run() {
        // Fills in the received code only when page 1 is current; on other pages it is dropped.
        if (1 == parent.activity.viewPager.getCurrentItem()) {
            parent.activity.confirmFragment.fillCode(message);
        }
    }
}
