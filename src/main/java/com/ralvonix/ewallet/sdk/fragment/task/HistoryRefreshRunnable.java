package com.ralvonix.ewallet.sdk.fragment.task;

/**
 * Pull to refresh on the history tab, run on a worker thread.
 */
final class HistoryRefreshRunnable implements Runnable {
    final TransactionHistoryFragment fragment;

    HistoryRefreshRunnable(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshFromServer();
    }
}
