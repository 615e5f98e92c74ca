package com.ralvonix.ewallet.sdk.activity;

class AddNumberPageSelectTask2 implements Runnable {
    final AddNumberErrorListener parent;
    final String code;

    AddNumberPageSelectTask2(AddNumberErrorListener parent, String code) {
        this.parent = parent;
        this.code = code;
    }

    @Override
    public void run() {
        // Fills in the received code only when page 1 is current; on other pages it is dropped.
        if (1 == parent.activity.viewPager.getCurrentItem()) {
            parent.activity.confirmFragment.fillCode(code);
        }
    }
}
