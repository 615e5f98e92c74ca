/*
 * Shows the stored phone numbers in two sorted sections, enabled and disabled, with
 * pull-to-refresh and a button that opens the add-number screen. loadNumbers reads every number
 * from AccountsDao, splits the numbers by enabled state, sorts each group with NumberComparator
 * and sets a new adapter whose rows ManageNumberBinder fills. It runs on view creation and on each
 * PhoneDetailsUpdatedBusEvent. A swipe starts at most one background thread, guarded by the
 * refreshing flag, and loadNumbers clears that flag and the spinner when it finishes.
 */
package com.ralvonix.ewallet.sdk.fragment.task;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Keep;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.activity.EWalletAddNumberActivity;
import com.ralvonix.ewallet.sdk.activity.EWalletEditNumberActivity;
import com.ralvonix.ewallet.sdk.adapter.SectionedRecyclerAdapter;
import com.ralvonix.ewallet.sdk.busevent.PhoneDetailsUpdatedBusEvent;
import com.ralvonix.ewallet.sdk.database.accounts.AccountsDao;
import com.ralvonix.ewallet.sdk.database.model.PhoneNumber;
import com.ralvonix.ewallet.sdk.helper.BusHelper;
import com.ralvonix.ewallet.sdk.helper.PhoneNumberSync;
import com.ralvonix.ewallet.sdk.helper.ThreadUtils;
import com.ralvonix.ewallet.sdk.view.RecyclerDividerDecoration;
import com.squareup.otto.Subscribe;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ManageNumberTaskFragment extends BaseTaskFragment implements SwipeRefreshLayout.OnRefreshListener {
    private static final String TAG = ManageNumberTaskFragment.class.getSimpleName();

    /**
     * Package-visible so ManageNumberBinder can take a Context from it while binding rows.
     */
    RecyclerView numbersRecycler;
    private SwipeRefreshLayout swipeRefresh;
    private FloatingActionButton addButton;
    /**
     * True while a swipe-triggered sync is running. compareAndSet in onRefresh lets only one sync
     * thread start, and loadNumbers sets the flag back to false.
     */
    private AtomicBoolean refreshing = new AtomicBoolean(false);
    private NumberComparator comparator = new NumberComparator();

    @Override
    public int getTitleRes() {
        return R.string.ew_tab_title_sims;
    }

    @Override
    public int getLayoutRes() {
        return R.layout.ewallet_fragment_task_manage_numbers;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to the matching unregister call in onDestroy.
        BusHelper.getBus().register(this);
    }

    @Override
    public void onDestroy() {
        BusHelper.getBus().unregister(this);
        super.onDestroy();
    }

    @Subscribe
    @Keep
    public void onPhoneDetailsUpdated(PhoneDetailsUpdatedBusEvent event) {
        Log.i(TAG, "Got phone details updated bus event");
        loadNumbers();
    }

    private void bindViews(View root) {
        numbersRecycler = (RecyclerView) root.findViewById(R.id.fragment_task_manage_numbers_recycler);
        swipeRefresh = (SwipeRefreshLayout) root.findViewById(R.id.fragment_task_manage_numbers_swipe_refresh);
        addButton = (FloatingActionButton) root.findViewById(R.id.fragment_task_manage_numbers_add_number);
    }

    private void setupAddButton() {
        addButton.setOnClickListener(new AddNumberClickListener(this));
    }

    final void openAddNumber() {
        Intent addIntent = new Intent(getContext(), EWalletAddNumberActivity.class);
        startActivity(addIntent);
    }

    @Override
    public void onTaskViewCreated(View view, Bundle savedInstanceState) {
        // Views must be bound first, because setupList, setupRefresh and loadNumbers all use the
        // fields that bindViews fills.
        bindViews(view);
        setupList();
        setupRefresh();
        loadNumbers();
        setupAddButton();
        // Stored numbers are shown immediately, then PhoneNumberSync is asked to sync if its data
        // is stale. If that sync posts a PhoneDetailsUpdatedBusEvent, onPhoneDetailsUpdated
        // reloads the list.
        PhoneNumberSync.syncIfStale(getContext());
    }

    private void setupList() {
        numbersRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        numbersRecycler.addItemDecoration(new RecyclerDividerDecoration(getContext()));
    }

    private void setupRefresh() {
        swipeRefresh.setOnRefreshListener(this);
    }

    /**
     * Does nothing when getContext returns null, so bus events or runnables that arrive after
     * detach are skipped.
     */
    final void loadNumbers() {
        Context context = getContext();
        if (context != null) {
            AccountsDao accountsDao = AccountsDao.getInstance(context);
            PhoneNumber[] numbers = accountsDao.getAllPhoneNumbers();

            List<PhoneNumber> enabledList = new ArrayList<>();
            List<PhoneNumber> disabledList = new ArrayList<>();

            // Partitions by enabled state. For example, A(enabled), B(disabled), C(enabled) give
            // enabled [A, C] and disabled [B] before sorting.
            for (PhoneNumber number : numbers) {
                if (number.isEnabled()) {
                    enabledList.add(number);
                } else {
                    disabledList.add(number);
                }
            }

            PhoneNumber[] enabled = new PhoneNumber[enabledList.size()];
            PhoneNumber[] disabled = new PhoneNumber[disabledList.size()];
            enabledList.toArray(enabled);
            disabledList.toArray(disabled);

            // Each array holds only one enabled state, so within these sorts compareByTopup alone
            // decides the order.
            Arrays.sort(enabled, comparator);
            Arrays.sort(disabled, comparator);

            List<SectionedRecyclerAdapter.Section> sectionList = new ArrayList<>();
            // Empty groups get no section, so with no numbers at all the adapter receives a
            // zero-length section array.
            if (enabled.length > 0) {
                sectionList.add(new SectionedRecyclerAdapter.Section(context.getString(R.string.enabled_numbers), enabled));
            }
            if (disabled.length > 0) {
                sectionList.add(new SectionedRecyclerAdapter.Section(context.getString(R.string.disabled_numbers), disabled));
            }

            SectionedRecyclerAdapter.Section[] sections = new SectionedRecyclerAdapter.Section[sectionList.size()];
            sectionList.toArray(sections);
            numbersRecycler.setAdapter(new SectionedRecyclerAdapter(
                    R.layout.ewallet_widget_number_header,
                    R.layout.ewallet_widget_number_details,
                    sections,
                    new ManageNumberBinder(this)
            ));
            // Clears the refresh flag and the SwipeRefreshLayout spinner on every load that
            // reaches this point, which lets the next swipe start a new sync.
            refreshing.set(false);
            swipeRefresh.setRefreshing(false);
        }
    }

    @Override
    public void onRefresh() {
        // The flag flips from false to true atomically, so repeated swipes while a sync is running
        // start no extra threads.
        if (refreshing.compareAndSet(false, true)) {
            Thread thread = new Thread(new NumberRefreshRunnable(this));
            thread.start();
        }
    }

    /**
     * Runs PhoneNumberSync.syncPhoneNumbers on the calling thread, then posts NumberSyncRunnable
     * to the main thread. It is skipped entirely when there is no Context.
     */
    final void syncNumbers() {
        Context context = getContext();
        if (context != null) {
            PhoneNumberSync.syncPhoneNumbers(context);
            ThreadUtils.runOnMainThread(new NumberSyncRunnable(this));
        }
    }

    public void openEditNumber(PhoneNumber number) {
        Context context = getContext();
        if (context != null) {
            Intent editIntent = new Intent(context, EWalletEditNumberActivity.class);
            editIntent.putExtra("phone_number", number.getNumber());
            startActivity(editIntent);
        }
    }

    // Enabled numbers first, then the most recent topup, then the most recently added.
    private static class NumberComparator implements Serializable, Comparator {
        @Override
        public int compare(Object object1, Object object2) {
            return compareNumbers((PhoneNumber) object1, (PhoneNumber) object2);
        }

        /**
         * Mixed states return -1 or 1 directly. Equal states fall through to compareByTopup.
         */
        public int compareNumbers(PhoneNumber n1, PhoneNumber n2) {
            if (n1.isEnabled()) {
                if (n2.isEnabled()) {
                    return compareByTopup(n1, n2);
                } else {
                    return -1;
                }
            } else {
                if (n2.isEnabled()) {
                    return 1;
                } else {
                    return compareByTopup(n1, n2);
                }
            }
        }

        /**
         * Sorts descending by last topup time, then by time added. It uses < and > rather than
         * subtraction, so large long values cannot overflow into the wrong sign. For example,
         * topups 500 and 300 return -1, putting n1 first; equal topups with added times 10 and 20
         * return 1, putting n2 first.
         */
        private int compareByTopup(PhoneNumber n1, PhoneNumber n2) {
            long n1l = n1.getLastTopup();
            long n2l = n2.getLastTopup();
            if (n1l == n2l) {
                if (n1.getTimeAdded() < n2.getTimeAdded()) {
                    return 1;
                } else if (n1.getTimeAdded() > n2.getTimeAdded()) {
                    return -1;
                } else {
                    return 0;
                }
            } else {
                if (n1l < n2l) {
                    return 1;
                } else {
                    return -1;
                }
            }
        }
    }
}
