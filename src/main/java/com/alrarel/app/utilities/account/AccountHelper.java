/*
 * Drives the account activity feed screen. setUpViews wires pull-to-refresh to doRefresh, which
 * sends an immediate-priority feed request. On reply, doRefresh toggles the empty and error views,
 * flags items newer than a stored timestamp as new, and installs a fresh adapter. The
 * lastLoadedAll field records whether the last request asked for the full history; when it did
 * not, a trailing message item is appended whose button reruns doRefresh with loadAll true. The
 * class also sets the action bar title to the member balance and clears stored offer-complete
 * notification strings when the activity was opened from that notification.
 */
package com.alrarel.app.utilities.account;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.utilities.BaseHelper;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedAdapter;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedViewHolder;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.activityfeed.ActivityFeedItem;
import com.alrarel.client.api.activityfeed.ActivityFeedResponse;
import com.alrarel.client.api.activityfeed.items.MessageActivityFeedItem;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.member.AccountFeedItemsRequest;
import com.alrarel.client.model.MemberBalance;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.lang.ref.WeakReference;
import java.util.List;

public class AccountHelper extends BaseHelper {

    /**
     * Set by every doRefresh before its request goes out and read by populateAccountFeed when a
     * reply lands, so with two overlapping requests a reply is handled using the loadAll of the
     * most recent call, not of its own request.
     */
    private boolean lastLoadedAll = false;

    public AccountHelper(AlraRelApplication alraRelApplication) {
        super(alraRelApplication);
    }

    public void setUpViews(final SwipeRefreshLayout swipeRefreshLayout,
                           final RecyclerView recyclerView,
                           final TextView emptyMessage,
                           final TextView errorMessage) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(alraRelApplication);
        recyclerView.setLayoutManager(layoutManager);

        // Pull-to-refresh always passes loadAll false, so a swipe after a full-history load
        // requests the default history again and brings back the load-more item.
        swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        doRefresh(false, swipeRefreshLayout, emptyMessage, errorMessage, recyclerView);
                    }
                }
        );

        swipeRefreshLayout.setColorSchemeResources(R.color.alrarel_in_app_link_color);
    }

    public void doRefresh(boolean loadAll,
                          final SwipeRefreshLayout swipeRefreshLayout,
                          final TextView emptyMessage,
                          final TextView errorMessage,
                          RecyclerView recyclerView) {
        // Recorded here so that populateAccountFeed, which runs only when the reply arrives, knows
        // whether to append the load-full-history item.
        this.lastLoadedAll = loadAll;
        swipeRefreshLayout.post(
            new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(true);
                }
            }
        );

        // The callbacks hold these weak references instead of the views, so the in-flight request
        // does not keep the views reachable.
        final WeakReference<RecyclerView> recyclerViewWeakReference = new WeakReference<>(recyclerView);
        final WeakReference<SwipeRefreshLayout> swipeRefreshLayoutWeakReference = new WeakReference<>(swipeRefreshLayout);
        final WeakReference<TextView> errorMessageReference = new WeakReference<>(errorMessage);
        final WeakReference<TextView> emptyMessageReference = new WeakReference<>(emptyMessage);

        AlraRelRequest fetchAccountFeed = new AlraRelRequest<>(new AccountFeedItemsRequest(loadAll),
            new AlraRelResponse.ResponseCallback() {
                @Override
                public void onResponse(AlraRelResponse response) {
                    ActivityFeedResponse activityFeedResponse = (ActivityFeedResponse)response.getApiResponse();
                    final List<ActivityFeedItem> activityFeedItems = activityFeedResponse.getActivityFeedItems();
                    final RecyclerView recyclerViewRef = recyclerViewWeakReference.get();
                    final SwipeRefreshLayout swipeRefreshLayoutRef = swipeRefreshLayoutWeakReference.get();
                    final TextView emptyMessageRef = emptyMessageReference.get();
                    final TextView errorMessageRef = errorMessageReference.get();

                    // If any of the four views has been collected, the reply is dropped: nothing
                    // is shown, the stored timestamp is not updated and the spinner is left on.
                    if(recyclerViewRef != null && swipeRefreshLayoutRef != null &&
                       emptyMessageRef != null && errorMessageRef != null) {
                        ThreadPoolUtils.startMainThreadTask(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // setNewItems runs before populateAccountFeed, so the appended
                                    // message item takes no part in new-item flagging or in the
                                    // stored timestamp.
                                    showEmptyMessage(activityFeedItems, emptyMessageRef, errorMessageRef, swipeRefreshLayoutRef);
                                    setNewItems(activityFeedItems);
                                    populateAccountFeed(activityFeedItems, swipeRefreshLayoutRef, recyclerViewRef, emptyMessageRef, errorMessageRef);
                                    // Work posted to a view runs on the main thread's message
                                    // queue, after the visibility and adapter changes made just
                                    // above.
                                    swipeRefreshLayoutRef.post(
                                        new Runnable() {
                                            @Override
                                            public void run() {
                                                swipeRefreshLayoutRef.setRefreshing(false);
                                            }
                                        }
                                    );
                                }
                            }
                        );
                    }
                }
            },
            new AlraRelResponse.ErrorResponseCallback() {
                @Override
                public void onErrorResponse(AlraRelError error) {
                    // Only three views are needed on the error path; the RecyclerView is not read,
                    // so the error text can still show after the list view has been collected.
                    final SwipeRefreshLayout swipeRefreshLayoutReference = swipeRefreshLayoutWeakReference.get();
                    final TextView emptyMessageRef = emptyMessageReference.get();
                    final TextView errorMessageRef = errorMessageReference.get();
                    if(swipeRefreshLayoutReference != null &&
                       emptyMessageRef != null && errorMessageRef != null) {
                        swipeRefreshLayoutReference.post(
                            new Runnable() {
                                @Override
                                public void run() {
                                    showErrorMessage(emptyMessageRef, errorMessageRef, swipeRefreshLayoutReference);
                                    swipeRefreshLayoutReference.setRefreshing(false);
                                }
                            }
                        );
                    }
                }
            }
        );
        // IMMEDIATE is the highest Volley priority, so this request is taken from the queue ahead
        // of lower-priority ones.
        fetchAccountFeed.setPriority(Request.Priority.IMMEDIATE);

        alraRelApplication.logAndHandleAPIRequest(fetchAccountFeed);
    }

    /**
     * Flags the leading run of items created after the saved timestamp, stopping at the first item
     * at or before it. Example: with a saved value of 1000 and created times [1500, 1200, 900,
     * 1100], the first two are flagged, the loop stops at 900, and 1100 stays unflagged.
     */
    private void setNewItems(List<ActivityFeedItem> activityFeedItems) {
        if(activityFeedItems != null && !activityFeedItems.isEmpty()) {
            long newLatestCreatedDateTimestamp = alraRelApplication.getActivityFeedHelper()
                    .getLastCreatedDateTimestamp(activityFeedItems);
            // A negative result leaves every item unflagged and the stored value unchanged.
            if(newLatestCreatedDateTimestamp >= 0) {
                // The key is personalized per user; -1 is the default when nothing has been saved
                // under it yet.
                long lastSavedCreatedTimestamp = sharedPreferences.getLong(
                        SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.latest_account_feed_item_timestamp"),
                        -1
                );
                if (lastSavedCreatedTimestamp >= 0) {
                    for (ActivityFeedItem activityFeedItem : activityFeedItems) {
                        if (activityFeedItem.getCreatedDate().getTime() <= lastSavedCreatedTimestamp) {
                            break;
                        } else {
                            activityFeedItem.setIsNewItem(true);
                        }
                    }
                } else {
                    // With no saved timestamp for this key, every item in the reply is treated as
                    // new.
                    for (ActivityFeedItem activityFeedItem : activityFeedItems) {
                        activityFeedItem.setIsNewItem(true);
                    }
                }
                // Saved without comparing against the old value, so the next reply is judged
                // against this reply's newest item even when that item is older.
                sharedPreferences.edit().putLong(
                        SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.latest_account_feed_item_timestamp"),
                        newLatestCreatedDateTimestamp
                ).apply();
            }
        }
    }

    /**
     * Nothing changes if either TextView is null; swipeRefreshLayout has no null check and must be
     * non-null whenever both TextViews are set.
     */
    public void showErrorMessage(TextView emptyMessage, TextView errorMessage,
                                 SwipeRefreshLayout swipeRefreshLayout) {
        if(errorMessage != null && emptyMessage != null) {
            errorMessage.setVisibility(View.VISIBLE);
            emptyMessage.setVisibility(View.GONE);
            swipeRefreshLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The three views are made mutually exclusive: the error text is always hidden, and a null or
     * empty list shows the empty text and hides the refresh layout, otherwise the reverse.
     */
    public void showEmptyMessage(List<ActivityFeedItem> activityFeedItems, TextView emptyMessage,
                                 TextView errorMessage, SwipeRefreshLayout swipeRefreshLayout) {
        int goneVisibility = View.GONE;
        if(errorMessage != null && emptyMessage != null) {
            boolean shouldShowEmptyMessage = activityFeedItems == null || activityFeedItems.isEmpty();
            emptyMessage.setVisibility(shouldShowEmptyMessage? View.VISIBLE : goneVisibility);
            errorMessage.setVisibility(goneVisibility);
            swipeRefreshLayout.setVisibility(shouldShowEmptyMessage ? goneVisibility : View.VISIBLE);
        }
    }

    private void populateAccountFeed(List<ActivityFeedItem> activityFeedItems,
                                     final SwipeRefreshLayout swipeRefreshLayout,
                                     final RecyclerView recyclerView,
                                     final TextView emptyMessage,
                                     final TextView errorMessage) {
        // The message item is appended to the list taken from the response, so that list must be
        // modifiable. Its button reruns doRefresh with loadAll true and the same views, which sets
        // lastLoadedAll, so the next reply omits the item.
        if(activityFeedItems.size() > 0 && !lastLoadedAll) {
            MessageActivityFeedItem messageActivityFeedItem = new MessageActivityFeedItem();
            messageActivityFeedItem.setMessage(alraRelApplication.getString(R.string.account_activity_30_day_history));
            messageActivityFeedItem.setButtonText(alraRelApplication.getString(R.string.load_full_account_history));
            messageActivityFeedItem.setButtonListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        doRefresh(true, swipeRefreshLayout, emptyMessage, errorMessage, recyclerView);
                    }
                }
            );
            activityFeedItems.add(messageActivityFeedItem);
        }

        // A new adapter is built on each reply and replaces the old one rather than updating it.
        RecyclerView.Adapter<ActivityFeedViewHolder> activityFeedAdapter =
                new ActivityFeedAdapter(alraRelApplication, activityFeedItems);
        recyclerView.setAdapter(activityFeedAdapter);
    }

    public void refreshActionBar(BaseAlraRelActionBarActivity activity) {
        ActionBar actionBar = activity.getSupportActionBar();
        if (actionBar != null) {
            actionBar.setBackgroundDrawable(android.support.v4.content.ContextCompat.getDrawable(alraRelApplication, R.drawable.alrarel_red_background));
            // The title is the my_account string, " - ", and the balance amount formatted with its
            // currency code; getBalance must return non-null here.
            MemberBalance memberBalance = alraRelApplication.getBalanceManager().getBalance();
            actionBar.setTitle(alraRelApplication.getString(R.string.my_account) +
                    " - "  + alraRelApplication.getStringFormatManager()
                    .formatAmount(memberBalance.getAmount(), memberBalance.getCurrencyCode()));
        }
    }

    public void clearOfferCompleteNotification(BaseAlraRelActionBarActivity activity) {
        Intent intent = activity.getIntent();
        if(intent != null) {
            // Calling equals on the literal makes a missing extra, read as null, simply not match.
            if("OfferCompleteNotify".equals(intent.getStringExtra("notification_source"))) {
                alraRelApplication.getSharedPreferences().edit()
                        .remove("com.alrarel.app.offer_complete_notification_strings").apply();
            }
        }
    }

    /**
     * The kinds of account records, by the record_type the server sends: "offer_..." for any
     * offer payout, otherwise the lower-case name. toRecord gives null for an unknown type.
     */
    public enum AccountRecordType {
        OFFER, AIRTIME, AIRTIME_GIFT, BONUS, REFERRAL, CHECKIN, MESSAGING_COMPENSATIONS;

        public static AccountRecordType toRecord(String recordType) {
            if (recordType == null) {
                return null;
            }
            // Locale.ENGLISH keeps lower-casing independent of the device locale, so a Turkish
            // locale, for example, does not turn "I" into a dotless i.
            String type = recordType.toLowerCase(java.util.Locale.ENGLISH);
            // Checked before the name loop, so for example "Offer_Survey" lower-cases to
            // "offer_survey" and returns OFFER.
            if (type.startsWith("offer")) {
                return OFFER;
            }
            // Matches an enum name exactly after lower-casing, for example "airtime_gift" gives
            // AIRTIME_GIFT; the plural "messaging_compensations" also matches here.
            for (AccountRecordType record : values()) {
                if (record.name().toLowerCase(java.util.Locale.ENGLISH).equals(type)) {
                    return record;
                }
            }
            // The singular "messaging_compensation" also maps to MESSAGING_COMPENSATIONS; any
            // other string gives null.
            return "messaging_compensation".equals(type) ? MESSAGING_COMPENSATIONS : null;
        }
    }
}
