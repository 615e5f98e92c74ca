/*
 * Shows a combined list of stored topups, gifts and credits, with an empty view when there are
 * none. loadHistory reads all three from TransactionDao and replaces the list adapter. It runs on
 * view creation and on each bus event for a topup status change, a received credit or a posted
 * airtime gift. Creating the view also schedules the periodic, history and airtime syncs and
 * refreshes the current balance. A swipe starts at most one background thread, guarded by the
 * refreshing flag, and refreshFromServer fetches the balance, resets the schedulers and posts
 * HistoryResetRunnable.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.adapter.TransactionAdapter;
import com.ralvonix.ewallet.sdk.busevent.AirtimeGiftBusEvent;
import com.ralvonix.ewallet.sdk.busevent.TopupStatusUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.busevent.UserCreditReceivedBusEvent;
import com.ralvonix.ewallet.sdk.database.transactions.TransactionDao;
import com.ralvonix.ewallet.sdk.helper.AirtimeSyncScheduler;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.CurrencyHelper;
import com.ralvonix.ewallet.sdk.helper.HistorySyncScheduler;
import com.ralvonix.ewallet.sdk.helper.PeriodicSyncScheduler;
import com.ralvonix.ewallet.sdk.helper.ThreadUtils;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class TransactionHistoryFragment extends BaseTaskFragment implements SwipeRefreshLayout.OnRefreshListener {

    SwipeRefreshLayout swipeRefresh;

    /**
     * compareAndSet in onRefresh lets only one refresh thread start while this is true; nothing in
     * this class sets it back to false.
     */
    AtomicBoolean refreshing = new AtomicBoolean(false);

    private RecyclerView historyList;
    private View emptyView;

    @Override
    public int getTitleRes() {
        return R.string.ew_tab_title_activity;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ewallet_fragment_task_history;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BusHelper.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusHelper.getBus().unregister(this);
        super.onDestroy();
    }

    private void bindViews(View root) {
        historyList = (RecyclerView) root.findViewById(R.id.fragment_task_history_recycler);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.fragment_task_history_swipe_refresh);
        emptyView = root.findViewById(R.id.fragment_task_history_empty_view);
    }

    @Subscribe
    @Keep
    public void onTopupStatusChanged(TopupStatusUpdatedBusEvent event) {
        loadHistory();
    }

    @Subscribe
    @Keep
    public void onUserCreditReceived(UserCreditReceivedBusEvent event) {
        loadHistory();
    }

    @Subscribe
    @Keep
    public void onAirtimeGiftPosted(AirtimeGiftBusEvent event) {
        loadHistory();
    }

    @Override
    public void onTaskViewCreated(View view, Bundle savedInstanceState) {
        bindViews(view);
        setupRefresh();
        // Stored history is loaded before any scheduling, so the list appears immediately.
        loadHistory();
        // Sync at most once a week (604800000 ms).
        PeriodicSyncScheduler.schedule(getContext(), 604800000L);
        HistorySyncScheduler.schedule(getContext(), 604800000L);
        AirtimeSyncScheduler.schedule(getContext(), 604800000L);
        CurrencyHelper.refreshBalanceForCurrent(getContext());
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Skips all work without a Context. Otherwise it concatenates topups, gifts and credits, in
     * that order, into one untyped list for TransactionAdapter, with no sorting here.
     */
    final void loadHistory() {
        Context context = getContext();
        if (context != null) {
            TransactionDao dao = TransactionDao.getInstance(context);
            List transactions = new ArrayList<>();
            transactions.addAll(Arrays.asList(dao.getTopups()));
            transactions.addAll(Arrays.asList(dao.getGifts()));
            transactions.addAll(Arrays.asList(dao.getCredits()));
            // The empty view follows the combined count; for example, 0 topups, 0 gifts and 2
            // credits give 2, which hides it.
            if (transactions.size() == 0) {
                showEmpty();
            } else {
                hideEmpty();
            }
            // A new layout manager and adapter are set on every load, replacing the previous ones.
            historyList.setLayoutManager(new LinearLayoutManager(getContext()));
            historyList.setAdapter(new TransactionAdapter(context, transactions));
        }
    }

    @Override
    public void onRefresh() {
        // Atomic check-and-set, so a second swipe during a running refresh starts no new thread.
        if (refreshing.compareAndSet(false, true)) {
            Thread runner = new Thread(new HistoryRefreshRunnable(this));
            runner.start();
        }
    }

    /**
     * Fetches the balance, passes 0 to resetLastRun on all three schedulers, then posts
     * HistoryResetRunnable to the main thread. It does nothing without a Context.
     */
    final void refreshFromServer() {
        Context context = getContext();
        if (context != null) {
            CurrencyHelper.fetchBalanceForCurrent(context);
            HistorySyncScheduler.resetLastRun(context, 0L);
            PeriodicSyncScheduler.resetLastRun(context, 0L);
            AirtimeSyncScheduler.resetLastRun(context, 0L);
            ThreadUtils.runOnMainThread(new HistoryResetRunnable(this));
        }
    }

    private void showEmpty() {
        emptyView.setVisibility(View.VISIBLE);
    }

    private void hideEmpty() {
        emptyView.setVisibility(View.GONE);
    }
}
