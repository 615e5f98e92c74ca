package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;

import com.ralvonix.ewallet.sdk.helper.AirtimeSyncScheduler;
import com.ralvonix.ewallet.sdk.helper.HistorySyncScheduler;
import com.ralvonix.ewallet.sdk.helper.PeriodicSyncScheduler;

/**
 * Ends the refresh on the main thread and starts the history syncs, whose last runs were just reset; their bus events reload the list.
 */
final class HistoryResetRunnable implements Runnable {
    final TransactionHistoryFragment fragment;

    HistoryResetRunnable(TransactionHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        fragment.refreshing.set(false);
        fragment.swipeRefresh.setRefreshing(false);
        fragment.loadHistory();
        Context context = fragment.getContext();
        PeriodicSyncScheduler.schedule(context, 0L);
        HistorySyncScheduler.schedule(context, 0L);
        AirtimeSyncScheduler.schedule(context, 0L);
    }
}
