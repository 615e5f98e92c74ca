/*
 * Posted to the UI thread by BaseStepFragment.showMessage; run calls showMessage again, which then
 * takes the main-thread toast path.
 */
package com.ralvonix.ewallet.sdk.fragment.flow;

class ShowMessageRunnable implements Runnable {
    final BaseStepFragment fragment;
    final int messageId;

    ShowMessageRunnable(BaseStepFragment fragment, int messageId)  {
        this.fragment = fragment;
        this.messageId = messageId;
    }

    @Override
    public void run() {
        fragment.showMessage(messageId);
    }
}
