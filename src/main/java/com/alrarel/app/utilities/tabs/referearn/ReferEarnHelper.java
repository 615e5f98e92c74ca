/*
 * Drives the refer-and-earn tab: setUp wires the list, the layout manager and pull-to-refresh,
 * then doRefresh sends a ReferEarnRequest. A successful response passes through
 * onReferEarnItemResponse, which flags referees changed since the timestamp saved in shared
 * preferences and moves them to the top. It then prepends two header rows, totals the earnings and
 * persists the derived values before building a ReferEarnAdapter. An error response swaps in a
 * single error row instead. View updates are posted through activity.runOnUiThread and skipped
 * when activity is null, and lastReferEarnItem keeps the latest response for the analytics count
 * sent in onTabChange.
 */
package com.alrarel.app.utilities.tabs.referearn;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.android.volley.Request;
import com.google.common.base.Strings;
import com.google.common.collect.Lists;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.SharedPreferenceKeys;
import com.alrarel.app.utilities.RecyclerViewHelper;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.StringFormatManager;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.client.Client;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.referearn.ReferEarnItem;
import com.alrarel.client.api.referearn.ReferEarnRequest;
import com.alrarel.client.api.referearn.ReferEarnResponse;
import com.alrarel.client.api.referearn.RefereeItem;

import java.util.List;

public class ReferEarnHelper extends RecyclerViewHelper implements TabsManager.TabChangeListener {

    public static final String TAG = "ReferEarnHelper";
    private BaseAlraRelActionBarActivity activity;
    private ReferEarnAdapter referEarnAdapter;
    /**
     * Count of new plus updated referees from the last response, shared between
     * prioritizeNewAndUpdatedReferees and the runnable it posts to set the tab badge.
     */
    private int numNewItems;
    private AlraRelRequest<ReferEarnRequest> fetchReferEarnData;
    private AlraRelApplication alraRelApplication;
    private ReferEarnPageFragment referEarnPageFragment;
    private SharedPreferences sharedPreferences;
    /**
     * Null until a response arrives (setUp resets it), which keeps onTabChange from counting
     * anything before data is loaded.
     */
    private ReferEarnItem lastReferEarnItem;
    private TabsManager tabsManager;
    private SwipeRefreshLayout swipeRefreshLayout;
    private StringFormatManager stringFormatManager;
    private TextView moneyMadeView;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Scroll state captured by saveInstanceState and reapplied by restoreInstanceState.
     */
    private Parcelable prevState;

    public ReferEarnHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.tabsManager = alraRelApplication.getTabsManager();
    }

    /**
     * True for every tab except the one showing ReferEarnPageFragment, which is shown only when
     * the worker_referrals experiment variant is not 0.
     */
    public boolean showTab(TabsData viewPagerData) {
        return !viewPagerData.getFragmentClass().equals(ReferEarnPageFragment.class)
                || alraRelApplication.getExperimentManager().getExperimentVariant(R.string.worker_referrals) != 0;
    }

    public void setUp(ReferEarnPageFragment referEarnPageFragment, BaseAlraRelActionBarActivity activity,
            RecyclerView recyclerView, SwipeRefreshLayout swipeRefreshLayout, TextView moneyMadeView, Context context) {

        super.setUp(recyclerView);

        this.referEarnPageFragment = referEarnPageFragment;
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.moneyMadeView = moneyMadeView;
        this.stringFormatManager = new StringFormatManager(alraRelApplication);
        // Cleared so a reused helper sends no tab-change count until fresh data arrives.
        this.lastReferEarnItem = null;
        this.layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(this.layoutManager);

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            public void onRefresh() {
                doRefresh();
            }
        });

        swipeRefreshLayout.setColorSchemeResources(R.color.alrarel_in_app_link_color);


        // Loads data as soon as the views are wired; doRefresh needs swipeRefreshLayout set, so
        // this call must come after the assignments above.
        doRefresh();
    }

    public void doRefresh() {
        // Show the pull down refresh cycle
        swipeRefreshLayout.post(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        });

        // Each call builds a new request and replaces fetchReferEarnData, and both callbacks clear
        // the spinner through post before handling the result.
        fetchReferEarnData = new AlraRelRequest<>(new ReferEarnRequest(), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                // Remove the pull down refresh cycle
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
                // The cast relies on this request producing a ReferEarnResponse.
                ReferEarnResponse referEarnResponse = (ReferEarnResponse) response.getApiResponse();
                ReferEarnItem referEarnItem = referEarnResponse.getRefereesFromResponse();
                onReferEarnItemResponse(referEarnItem);
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                // Remove the pull down refresh cycle
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });

                if (activity!=null) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            onReferEarnErrorResponse();
                        }
                    });
                }
            }
        });

        // With an empty or missing auth token no request is sent, so no callback will run and the
        // else branch clears the spinner set above.
        if (!Strings.isNullOrEmpty(sharedPreferences.getString(SharedPreferenceKeys.AUTH_TOKEN_KEY, ""))) {
            fetchReferEarnData.setPriority(Request.Priority.IMMEDIATE);
            alraRelApplication.logAndHandleAPIRequest(fetchReferEarnData);
        } else {
            // No request is sent, so remove the pull down refresh cycle here
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Order matters: flags are set before prioritizing reads them, and prioritizing comes before
     * the headers are prepended so the headers stay at positions 0 and 1. The total is taken after
     * the headers are added and sums only items that are not placeholders.
     */
    public void onReferEarnItemResponse(ReferEarnItem referEarnItem) {
        markNewAndUpdatedReferees(referEarnItem);
        prioritizeNewAndUpdatedReferees(referEarnItem);
        recalculateBannerAndInfoPhoneNumber(referEarnItem);
        double totalEarnedAmount = getTotalAmountEarnedFromReferrals(referEarnItem);
        updateAmountEarnedFromReferrals(totalEarnedAmount);
        populateReferees(referEarnItem.getReferees());
        referEarnPageFragment.handleAPINoError();
        // Saved last, so onTabChange reads referralsRemaining and percentageCut from the response
        // just processed.
        lastReferEarnItem = referEarnItem;
    }

    // Also runs the UI-thread steps directly, so the adapter and the tab counter (numNewItems)
    // can be verified without waiting for the UI thread
    public void onReferEarnItemResponseForTest(ReferEarnItem referEarnItem) {
        onReferEarnItemResponse(referEarnItem);
        populateReferreesInner(referEarnItem.getReferees());
        tabsManager.setTabNotificationCount(referEarnPageFragment, numNewItems);
    }

    public void onReferEarnErrorResponse() {
        // A one-item list built with both flags true: the adapter's error flag turns position 0
        // into the error row, and getItemCount returns 1.
        List<RefereeItem> referees = Lists.newArrayList();
        referees.add(new RefereeItem("FAKE ITEM ERROR", 0.0, 0L, 0L, true));

        referEarnAdapter = new ReferEarnAdapter(alraRelApplication, referees, true, true);
        recyclerView.setAdapter(referEarnAdapter);
        referEarnPageFragment.handleAPIError();
    }

    @Override
    public void onTabChange(final int toPage) {
        // Looks the tab up from the tabs manager's current page, not from toPage.
        TabsData toViewPagerData =
                TabsData.getViewPagerData(alraRelApplication.getTabsManager().getCurrentPage());

        if (toViewPagerData == TabsData.REFER_EARN) {
            Resources resources = alraRelApplication.getResources();
            if (lastReferEarnItem != null) {
                Client client = alraRelApplication.getAlraRelClient();
                // Sends referrals remaining, the percentage cut and the current badge text as
                // strings.
                client.count(client.getSessionId(),
                        resources.getString(R.string.k1_worker_referrals),
                        Integer.valueOf(1),
                        resources.getString(R.string.k2_worker_referral_user_a),
                        resources.getString(R.string.k3_worker_referral_refer_earn_tab),
                        Integer.toString(lastReferEarnItem.getReferralsRemaining()),
                        Integer.toString(lastReferEarnItem.getPercentageCut()),
                        tabsManager.getTabNotificationCountString(referEarnPageFragment));
            }
        }

    }

    /**
     * This method uses the LATEST_REFER_EARN_ITEM_TIMESTAMP to a) mark the new and updated referees
     * b) update LATEST_REFER_EARN_ITEM_TIMESTAMP.
     *
     * Stores information about referral code, referral refill, percentage cut for later use
     */
    public void markNewAndUpdatedReferees(ReferEarnItem referEarnItem) {
        // Defaults to -1 when nothing is saved, so on the first response every referee with a
        // created timestamp above -1 is marked new.
        long lastSavedTimeStamp = sharedPreferences.getLong(SharedPreferenceManager
                .personalizedPrefKey(SharedPreferenceKeys.LATEST_REFER_EARN_ITEM_TIMESTAMP), -1);

        long newestTimeStampInResponse = 0;
        List<RefereeItem> referees = referEarnItem.getReferees();
        for (RefereeItem refereeItem : referees) {
            // Created wins over updated: with a saved value of 100, an item created at 150 is new,
            // one created at 50 and updated at 120 is updated, and one created at 50 and updated
            // at 90 is neither.
            if (refereeItem.getTimestampCreated() > lastSavedTimeStamp) {
                refereeItem.setNewItem(true);
            } else if (refereeItem.getTimestampUpdated() > lastSavedTimeStamp) {
                refereeItem.setUpdatedItem(true);
            }

            // Tracks the largest updated timestamp starting from 0, so an empty referee list saves
            // 0.
            if (refereeItem.getTimestampUpdated() > newestTimeStampInResponse) {
                newestTimeStampInResponse = refereeItem.getTimestampUpdated();
            }
        }

        // Updating current time stamp
        sharedPreferences.edit().putLong(SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.LATEST_REFER_EARN_ITEM_TIMESTAMP), newestTimeStampInResponse).apply();
        // Updating a referral code.
        sharedPreferences.edit().putString(SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.REFER_EARN_REFERRAL_CODE), referEarnItem.getReferralCode()).apply();
        // Updating referral refill
        sharedPreferences.edit().putInt(SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.REFER_EARN_REFERRAL_REFILL), referEarnItem.getReferralRefill()).apply();
        // Updating percentage cut
        sharedPreferences.edit().putInt(SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.REFER_EARN_PERCENTAGE_CUT), referEarnItem.getPercentageCut()).apply();

    }


    /**
     * This method prioritizes the new and updated items to be positioned above non-new and non-updated items
     */
    private void prioritizeNewAndUpdatedReferees(ReferEarnItem referEarnItem) {
        List<RefereeItem> referees = referEarnItem.getReferees();
        List<RefereeItem> prioritizedReferees = Lists.newArrayList();

        // Add new and updated items to the prioritizedReferees representation
        for (RefereeItem refereeItem : referees) {
            if (refereeItem.isNewItem() || refereeItem.isUpdatedItem()) {
                prioritizedReferees.add(refereeItem);
            }
        }

        // Taken after the first pass and before the remaining referees are appended: for [A new,
        // B, C updated] it is 2, and the final order is [A, C, B].
        numNewItems = prioritizedReferees.size();
        if (activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Update tab notification count based on number of new items in list
                    tabsManager.setTabNotificationCount(referEarnPageFragment, numNewItems);
                }
            });
        }
        // Add not-new and not-updated items
        for (RefereeItem refereeItem : referees) {
            // The second pass keeps the response order among unchanged referees, so the partition
            // is stable.
            if (!refereeItem.isNewItem() && !refereeItem.isUpdatedItem()) {
                prioritizedReferees.add(refereeItem);
            }
        }

        // Change RefereeItems in Referee Item with now prioritized list
        referEarnItem.setReferees(prioritizedReferees);
    }


    private void recalculateBannerAndInfoPhoneNumber(ReferEarnItem referEarnItem) {

        // Both counts are read before the headers are added, so accepted_referrals is the number
        // of real referees.
        int referrals_remaining = referEarnItem.getReferralsRemaining();
        int accepted_referrals = referEarnItem.getReferees().size();

        List<RefereeItem> refereeItems = addRefereesAdapterHeader(referEarnItem.getReferees());

        // Overwrites the two blank header slots with the banner text at 0 and the
        // accepted-referrals text at 1, matching view types 0 and 1 in the adapter; activity must
        // be set because getString is called on it directly.
        refereeItems.set(0, new RefereeItem(
                activity.getString(R.string.referrals_remaining, referrals_remaining),
                referrals_remaining, 0, 0, true));

        refereeItems.set(1, new RefereeItem(
                activity.getString(R.string.accepted_referrals, accepted_referrals),
                accepted_referrals, 0, 0, true));

        referEarnItem.setReferees(refereeItems);

    }

    /**
     * Sums amountEarnedOnAccountOf over items that are not placeholders and returns that sum; it
     * also saves the new total and the change since the previous call.
     */
    public double getTotalAmountEarnedFromReferrals(final ReferEarnItem referEarnItem) {
        double totalAmountNew = 0.0;
        // The previous total is stored as a float, so both values pass through float precision.
        double totalAmountOld = sharedPreferences.getFloat(SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.REFER_EARN_TOTAL_AMOUNT_EARNED), (float) 0.0);
        for (final RefereeItem refereeItem : referEarnItem.getReferees()) {
            if (!refereeItem.isPlaceHolderReferee()) {
                totalAmountNew += refereeItem.getAmountEarnedOnAccountOf();
            }
        }
        // For example, a saved total of 5.0 and a new sum of 7.5 store a change of 2.5 and a new
        // total of 7.5.
        double amountEarnedEarnedSinceLastTime = totalAmountNew - totalAmountOld;

        // Update amount for total earned so far
        sharedPreferences.edit().putFloat(SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.REFER_EARN_TOTAL_AMOUNT_EARNED), (float) totalAmountNew).apply();

        // Store the change in amount earned since last refresh
        sharedPreferences.edit().putFloat(SharedPreferenceManager.personalizedPrefKey(
                SharedPreferenceKeys.REFER_EARN_AMOUNT_EARNED_SINCE_LAST_CALL), (float) amountEarnedEarnedSinceLastTime).apply();

        return totalAmountNew;
    }

    private void updateAmountEarnedFromReferrals(final double amount) {
        if (activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    moneyMadeView.setText(stringFormatManager.formatAmount((float) (amount)));
                }
            });
        }
    }

    private void populateReferees(final List<RefereeItem> referees) {
        if (activity!=null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    populateReferreesInner(referees);
                }
            });
        }
    }

    private void populateReferreesInner(List<RefereeItem> referees) {
        // Only the two header items are present: add a placeholder referee so the empty view is shown.
        if (referees.size() == 2) {
            referees.add(new RefereeItem("FAKE", 0.0, 0, 0, true));
            // Position 2 gets view type 2, and the empty flag turns it into the no-referrals
            // layout while rows 0 and 1 stay headers.
            referEarnAdapter = new ReferEarnAdapter(alraRelApplication, referees, true, false);
        } else {
            referEarnAdapter = new ReferEarnAdapter(alraRelApplication, referees, false, false);
        }
        // A new adapter replaces the old one on every response rather than being updated in place.
        recyclerView.setAdapter(referEarnAdapter);
    }

    /**
     * Builds a new list instead of changing the argument; the two leading items only reserve slots
     * that recalculateBannerAndInfoPhoneNumber overwrites.
     */
    private List<RefereeItem> addRefereesAdapterHeader(List<RefereeItem> referees) {
        List<RefereeItem> refereesWithHeader = Lists.newArrayList();
        refereesWithHeader.add(new RefereeItem("FAKE", 0.0, 0, 0, true));
        refereesWithHeader.add(new RefereeItem("FAKE", 0.0, 0, 0, true));
        for (RefereeItem refereeItem : referees) {
            refereesWithHeader.add(refereeItem);
        }
        return refereesWithHeader;
    }

    public void saveInstanceState() {
        // Does nothing before setUp, since layoutManager is only created there.
        if (this.layoutManager != null) this.prevState = this.layoutManager.onSaveInstanceState();
    }

    public void restoreInstanceState() {
        if (this.prevState != null && this.layoutManager != null) {
            // layoutManager is only created in setUp, which also assigns activity, and the restore
            // is posted to the UI thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReferEarnHelper.this.layoutManager.onRestoreInstanceState(prevState);
                }
            });
        }
    }
}
