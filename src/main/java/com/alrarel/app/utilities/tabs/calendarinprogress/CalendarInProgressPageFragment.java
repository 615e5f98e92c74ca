/*
 * Shows calendar offers that are in progress as a list of cards in a swipe-refresh tab. On resume
 * the list is filled from the helper's cached day cards, and a GetCalendarizedOfferData request is
 * sent if the load time saved in shared preferences is more than Constants.ONE_HOUR old; view
 * creation clears that time, so the first resume after it always refreshes. Each response goes to
 * CalendarInProgressHelper first, and the list, the tab badge count and, for e-wallet users, the
 * balance are then updated on the UI thread. onAttachActivity must run before view creation,
 * because both rely on the managers it stores.
 */
package com.alrarel.app.utilities.tabs.calendarinprogress;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.volley.Request;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.Constants;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.utilities.tabs.BaseSwipeRefreshPageFragment;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.offers.GetCalendarizedOfferData;
import com.alrarel.client.interfaces.CardViewItem;
import com.alrarel.profiler.TraceRunnable;

import java.util.Date;
import java.util.List;

public class CalendarInProgressPageFragment extends BaseSwipeRefreshPageFragment {

    public final static String TAG = "CalendarInProgressPageFragment";

    protected CalendarInProgressHelper calendarInProgressHelper;
    @BindView(R.id.empty_message) protected TextView emptyMessage;
    protected BaseAlraRelActionBarActivity activity;
    protected Client alraRelClient;
    protected AlraRelApplication alraRelApplication;
    protected SharedPreferences sharedPreferences;
    protected TabsManager tabsManager;
    protected ToolbarManager toolbarManager;
    protected OfferDataSource offerDataSource;
    @BindView(R.id.recycler_view) protected RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) protected SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Cached cards are shown first so the page is not blank while the auto refresh, if due, loads
     * new data.
     */
    public void onResumeFragment() {
        super.onResumeFragment();
        populateRecyclerView();
        autoRefresh();
    }

    public void populateRecyclerView() {
        // alraRelApplication is set in onAttachActivity. Before that, this does nothing.
        if (alraRelApplication != null) {
            // A new adapter is built on each call from the helper's current day cards, so the list
            // always reflects the latest response handled by the helper.
            List<CardViewItem> appCardList = alraRelApplication.getCalendarInProgressHelper().getDayCards();
            RecyclerView.Adapter<CalendarInProgressAdapter.InProgressViewHolder> adapter = new CalendarInProgressAdapter(alraRelApplication, appCardList);
            // The empty message follows the card list: shown for an empty list, hidden otherwise.
            setEmptyMessage(R.string.no_in_progress_apps, appCardList.isEmpty());
            // The tab badge shows the number of actions the helper counts in the same card list.
            tabsManager.setTabNotificationCount(this, calendarInProgressHelper.getNumActions(appCardList));
            recyclerView.setAdapter(adapter);
        }
    }

    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View fragmentView = inflater.inflate(R.layout.fragment_offer_swipe_refresh, container, false);
        // The layout manager takes its context from container, so this needs a non-null container.
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(container.getContext());
        // Reads sharedPreferences, which onAttachActivity sets, and clears the saved load time so
        // the next isTimeToAutoRefresh returns true.
        setForceAutoRefresh();
        ButterKnife.bind(this, fragmentView);

        // Pull-to-refresh goes through doRefresh, the same path as the auto refresh.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                doRefresh();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.alrarel_red);
        recyclerView.setLayoutManager(layoutManager);
        // Scrolling the list lets the toolbar manager hide and show the toolbar.
        recyclerView.setOnScrollListener(toolbarManager.getHideShowToolbarListener());
        // The helper gets this fragment once views are bound, so it can reach the recycler view
        // and the refresh methods.
        calendarInProgressHelper.setUp(this);

        return fragmentView;
    }

    @Override
    public void onAttachActivity(Activity activity) {
        super.onAttachActivity(activity);
        this.activity = (BaseAlraRelActionBarActivity) activity;
        alraRelApplication = (AlraRelApplication) activity.getApplication();
        alraRelClient = alraRelApplication.getAlraRelClient();
        sharedPreferences = alraRelApplication.getSharedPreferences();
        toolbarManager = alraRelApplication.getToolbarManager();
        offerDataSource = alraRelApplication.getOfferDataSource();
        calendarInProgressHelper = alraRelApplication.getCalendarInProgressHelper();
        tabsManager = alraRelApplication.getTabsManager();
    }

    public boolean isTimeToAutoRefresh() {
        Date now = new Date();
        // A missing key reads as 0, so after setForceAutoRefresh the elapsed time is the full
        // current epoch time and the check passes.
        long lastLoadTime = sharedPreferences.getLong("com.alrarel.app.last_in_progress_offer_load_time", 0);
        // Strictly greater: with a load at 10:00, a call at 10:30 returns false, and a call
        // exactly one hour later also returns false.
        return (now.getTime() - lastLoadTime) > Constants.ONE_HOUR;
    }

    public void setForceAutoRefresh() {
        sharedPreferences.edit().remove("com.alrarel.app.last_in_progress_offer_load_time").apply();
    }

    public void autoRefresh() {
        if (isTimeToAutoRefresh()) {
            doRefresh();
        }
    }

    public void doRefresh() {
        // Posting to the view's queue starts the spinner on the UI thread once the view can handle
        // it, while the request below is sent right away without waiting.
        swipeRefreshLayout.post(TraceRunnable.trace(new Runnable() {
            @Override
            public void run() {
                setRefreshing(true);
            }
        }));
        refresh();
    }

    public void refresh() {
        // The helper handles the response before anything else, so populateRecyclerView below
        // reads the updated day cards.
        AlraRelRequest appsRequest = new AlraRelRequest(new GetCalendarizedOfferData(), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse alraRelResponse) {
                calendarInProgressHelper.onCalendarizedOfferDataResponse(alraRelResponse);
                // The callback may run off the UI thread, so view updates hop onto it.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                        populateRecyclerView();

                        // The balance is updated only for e-wallet users, and only after a
                        // successful response.
                        if (alraRelApplication.getEWalletHelper().isEWalletUser()) {
                            alraRelApplication.getBalanceManager().updateBalanceData();
                        }
                    }
                });
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError alraRelError) {
                // The error is recorded through the helper before the UI update, using the
                // k3_error string and three empty strings.
                calendarInProgressHelper.count(alraRelApplication.getString(R.string.k3_error), "", "", "");

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        setRefreshing(false);
                        // On error the list is not rebuilt; the old cards stay and the
                        // empty-message view gets the error text.
                        emptyMessage.setText(alraRelApplication.getString(R.string.something_went_wrong));
                    }
                });
            }
        });
        // IMMEDIATE is Volley's highest request priority, so this request goes ahead of
        // lower-priority queued requests.
        appsRequest.setPriority(Request.Priority.IMMEDIATE);
        alraRelApplication.logAndHandleAPIRequest(appsRequest, true);
    }

    @Override
    public void setUserVisibleHint(final boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // This hint can arrive before onAttachActivity sets the helper and application, so both
        // are checked to skip early calls.
        if (isVisibleToUser && calendarInProgressHelper != null && alraRelApplication != null) {
            calendarInProgressHelper.onTabVisible(this, recyclerView);
        }
    }

    /**
     * Returns null until the views are bound, and also whenever no adapter has been set yet.
     */
    public RecyclerView.Adapter getAdapter() {
        return recyclerView == null ? null : recyclerView.getAdapter();
    }
}
