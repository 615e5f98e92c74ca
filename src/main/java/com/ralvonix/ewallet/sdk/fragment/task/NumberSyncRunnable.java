package com.ralvonix.ewallet.sdk.fragment.task;

/**
 * Shows the synced numbers on the main thread and ends the refresh.
 */
final class NumberSyncRunnable implements Runnable {
    final ManageNumberTaskFragment fragment;

    NumberSyncRunnable(ManageNumberTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.loadNumbers();
    }
}
