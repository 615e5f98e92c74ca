package com.ralvonix.ewallet.sdk.fragment.task;

/**
 * Pull to refresh on the numbers tab, run on a worker thread.
 */
final class NumberRefreshRunnable implements Runnable {
    final ManageNumberTaskFragment fragment;

    NumberRefreshRunnable(ManageNumberTaskFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.syncNumbers();
    }
}
