/*
 * Drives the activity feed tab. setUp wires the RecyclerView, swipe-to-refresh and the toolbar
 * scroll listener. The class loads a cached feed from internal storage, fetches fresh items from
 * the server, and builds a new ActivityFeedAdapter for each list shown. Cached items have their
 * ages advanced by the time since the last saved fetch and are posted on the application bus, and
 * handleCachePullComplete displays such a list. A refresh response records feedback-ask package
 * ids and writes the cache with a timestamp. On the main thread it then flags items newer than the
 * last seen creation time, sets the tab badge and replaces the adapter.
 */
package com.alrarel.app.utilities.tabs.activityfeed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.android.volley.Request;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.HomeActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.datasource.OfferDataSource;
import com.alrarel.app.storage.InternalStorage;
import com.alrarel.app.utilities.RecyclerViewHelper;
import com.alrarel.app.utilities.SharedPreferenceManager;
import com.alrarel.app.utilities.Strings;
import com.alrarel.app.utilities.tabs.TabsData;
import com.alrarel.app.utilities.tabs.TabsManager;
import com.alrarel.app.utilities.toolbar.HideShowToolbarListener;
import com.alrarel.app.utilities.toolbar.ToolbarManager;
import com.alrarel.client.AlraRelRequest;
import com.alrarel.client.AlraRelResponse;
import com.alrarel.client.api.activityfeed.ActivityFeedItem;
import com.alrarel.client.api.activityfeed.ActivityFeedItemType;
import com.alrarel.client.api.activityfeed.ActivityFeedRequest;
import com.alrarel.client.api.activityfeed.ActivityFeedResponse;
import com.alrarel.client.api.activityfeed.items.AppFeedbackAskActivityFeedItem;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.model.Offer;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.NoSuchElementException;
import java.util.Set;

public class ActivityFeedHelper extends RecyclerViewHelper implements TabsManager.TabChangeListener {
    public static final String TAG = "ActivityFeedHelper";
    public static final String CACHE_FILENAME = "activity_feed.cache";
    private HideShowToolbarListener hideShowToolbarListener;
    private ActivityFeedPageFragment activityFeedViewPagerFragment;
    private AlraRelApplication alraRelApplication;
    private TextView emptyMessage;

    private int previousTabPosition;

    private SharedPreferences sharedPreferences;
    private Activity activity;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Rebuilt on every doRefresh call; only the latest request is referenced.
     */
    private AlraRelRequest<ActivityFeedRequest> fetchActivityFeed;
    private RecyclerView.LayoutManager layoutManager;
    /**
     * Scroll state captured by saveInstanceState. It stays set after restoreInstanceState, so a
     * later restore reapplies the same state.
     */
    private Parcelable prevState;

    private ToolbarManager toolbarManager;
    private TabsManager tabsManager;

    public ActivityFeedHelper(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        this.sharedPreferences = alraRelApplication.getSharedPreferences();
        this.tabsManager = alraRelApplication.getTabsManager();
        this.toolbarManager = alraRelApplication.getToolbarManager();
    }

    /**
     * Returns true for every tab except the one whose fragment class is ActivityFeedPageFragment.
     */
    public boolean showTab(TabsData tabsData) {
        return !tabsData.getFragmentClass().equals(ActivityFeedPageFragment.class);
    }

    /**
     * Must run before doRefresh, handleCachePullComplete or the scroll-state methods, since they
     * use the views, activity and layout manager stored here.
     */
    public void setUp(ActivityFeedPageFragment activityFeedViewPagerFragment, Activity activity,
                      SwipeRefreshLayout swipeRefreshLayout, RecyclerView recyclerView,
                      TextView emptyMessage, Context mContext) {
        super.setUp(recyclerView);
        this.activityFeedViewPagerFragment = activityFeedViewPagerFragment;
        this.activity = activity;
        this.swipeRefreshLayout = swipeRefreshLayout;
        this.emptyMessage = emptyMessage;

        this.layoutManager = new LinearLayoutManager(mContext);
        this.recyclerView.setLayoutManager(layoutManager);

        // The same LinearLayoutManager instance is kept in the layoutManager field, which
        // saveInstanceState and restoreInstanceState use.
        super.setLayoutManager(layoutManager);

        this.swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        doRefresh();
                    }
                }
        );
        this.swipeRefreshLayout.setColorSchemeResources(R.color.alrarel_in_app_link_color);

        // scroll thresholds for hiding and showing the toolbar
        this.hideShowToolbarListener = toolbarManager.getNewHideShowToolbarListener();
        this.hideShowToolbarListener.setHideThreshold(75);
        this.hideShowToolbarListener.setShowThreshold(40);
        // setOnScrollListener holds a single listener, so calling setUp again replaces the
        // previous toolbar listener.
        recyclerView.setOnScrollListener(hideShowToolbarListener);
    }

    public void populateActivityFeedFromCache(boolean initiateRefresh) {
        // A null list skips the aging loop but is still posted, with a new-item count of 0.
        List<ActivityFeedItem> activityFeedItems = (List<ActivityFeedItem>) InternalStorage.readObject(alraRelApplication, CACHE_FILENAME);
        int newItemsCount = 0;
        // -1 means no successful cache write was recorded. In that case ages are left unchanged
        // and the count stays 0, even if cached items exist.
        long lastActivityFeedFetchTime = sharedPreferences.getLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.last_activity_feed_fetch_timestamp"), -1);
        if (null != activityFeedItems && lastActivityFeedFetchTime >= 0) {
            // Integer division turns milliseconds into whole seconds. For example, a write at T
            // read back at T+90500 ms adds 90 to each item's age.
            long timeElapsedSinceLastFetch = new Date().getTime() - lastActivityFeedFetchTime;
            for (ActivityFeedItem activityFeedItem : activityFeedItems) {
                activityFeedItem.setAge(activityFeedItem.getAge() + timeElapsedSinceLastFetch / 1000);
                // The new flag was stored in the cache by the second write in doRefresh, which
                // runs after setNewItems.
                if (activityFeedItem.isNewItem()) {
                    newItemsCount++;
                }
            }
        }
        alraRelApplication.getBus().post(new OttoEvents.FeedCachePulled(activityFeedItems, newItemsCount));
        // The cached list is posted before the network request starts, so it can be shown while
        // the refresh is pending.
        if (initiateRefresh) {
            doRefresh();
        }
    }

    /**
     * For a null list the empty message is still shown, because showEmptyMessage treats null as
     * empty. The adapter and the tab badge are left untouched.
     */
    public void handleCachePullComplete(List<ActivityFeedItem> activityFeedItems, int newItemsCount) {
        showEmptyMessage(activityFeedItems);
        if (null != activityFeedItems) {
            populateActivityFeed(activityFeedItems);
            tabsManager.setTabNotificationCount(this.activityFeedViewPagerFragment, newItemsCount);
        }
    }

    public void doRefresh() {
        // Showing refresh animation before making http call
        this.swipeRefreshLayout.post(
                new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }
        );

        // On success the first-refresh flag is set, which showEmptyMessage needs before it will
        // hide the message. The list is then cached once right away, and again on the main thread
        // after setNewItems has flagged new items, so the stored copy carries the flags and a
        // fresh timestamp.
        fetchActivityFeed = new AlraRelRequest<>(new ActivityFeedRequest(), new AlraRelResponse.ResponseCallback() {
            @Override
            public void onResponse(AlraRelResponse response) {
                final ActivityFeedResponse activityFeedResponse = (ActivityFeedResponse) response.getApiResponse();

                final List<ActivityFeedItem> activityFeedItems = activityFeedResponse.getActivityFeedItems();
                sharedPreferences.edit().putBoolean("com.alrarel.appfirst_activity_feed_refresh", true).apply();

                addFeedbackAskItemsToSet(activityFeedItems);
                serializeActivityFeedItems(activityFeedItems);

                // Without an attached activity the UI step is skipped, but the preferences and the
                // first cache write have already been updated.
                if (activity != null) {
                    ThreadPoolUtils.startMainThreadTask(new Runnable() {
                        public void run() {
                            setNewItems(activityFeedItems);
                            serializeActivityFeedItems(activityFeedItems);
                            showEmptyMessage(activityFeedItems);
                            populateActivityFeed(activityFeedItems);
                            hideShowToolbarListener.onRefresh();
                            swipeRefreshLayout.post(new Runnable() {
                                @Override
                                public void run() {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            });
                        }
                    });
                }
            }
        }, new AlraRelResponse.ErrorResponseCallback() {
            @Override
            public void onErrorResponse(AlraRelError error) {
                // On error the toast is shown and the spinner stopped; the cache and stored
                // timestamps are not touched.
                alraRelApplication.getToastHelper().showGenericNoInternetToast(activity);
                swipeRefreshLayout.post(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                });
            }
        });

        // Only refresh when an auth token is stored
        String authToken = sharedPreferences.getString("com.alrarel.app.auth_token", "");
        // With a blank token the request object is built but never sent, and the spinner started
        // above is turned off.
        if (!Strings.isBlank(authToken)) {
            // Make sure the refresh is the first priority in Volley queue
            fetchActivityFeed.setPriority(Request.Priority.IMMEDIATE);
            alraRelApplication.logAndHandleAPIRequest(fetchActivityFeed);
        } else {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            });
        }
    }

    /**
     * Adds the package id of each APP_FEEDBACK_ASK item to the stored set; ids already present
     * stay and repeats collapse. The cast relies on items of that type being
     * AppFeedbackAskActivityFeedItem instances.
     */
    private void addFeedbackAskItemsToSet(List<ActivityFeedItem> filteredItems) {
        Set<String> askedFeedItems = SharedPreferenceManager.getStringSetCopy(sharedPreferences, "com.alrarel.appapp_feedbacks_asked");
        for (ActivityFeedItem item : filteredItems) {
            if (item.getActivityFeedItemType().equals(ActivityFeedItemType.APP_FEEDBACK_ASK_ACTIVITY)) {
                AppFeedbackAskActivityFeedItem askItem = (AppFeedbackAskActivityFeedItem) item;
                askedFeedItems.add(askItem.getPackageId());
            }
        }
        sharedPreferences.edit().putStringSet("com.alrarel.appapp_feedbacks_asked", askedFeedItems).apply();
    }

    /**
     * Does nothing before setUp has stored the view. The message shows when the list is null or
     * empty, or when no successful refresh has yet set the first-refresh flag. For example, a
     * non-empty cached list shown before any refresh still leaves the message visible.
     */
    public void showEmptyMessage(List<ActivityFeedItem> activityFeedItems) {
        if (emptyMessage != null) {
            boolean shouldShowEmptyMessage = !(activityFeedItems != null && !activityFeedItems.isEmpty() &&
                    sharedPreferences.getBoolean("com.alrarel.appfirst_activity_feed_refresh", false));
            emptyMessage.setVisibility(shouldShowEmptyMessage ? View.VISIBLE : View.GONE);
        }
    }

    private void serializeActivityFeedItems(List<ActivityFeedItem> activityFeedItems) {
        // Serialize the latest activity feed items
        boolean saved = InternalStorage.writeObject(alraRelApplication, CACHE_FILENAME, activityFeedItems);
        // A failed write leaves the previous fetch timestamp in place, so cache aging stays tied
        // to the last stored copy.
        if (saved) {
            sharedPreferences.edit().putLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.last_activity_feed_fetch_timestamp"), new Date().getTime()).apply();
        }
    }

    /**
     * Returns the creation time of the first non-null item in list order, which setNewItems treats
     * as the newest. The result is -1 for a null or empty list, or when that item has no date. For
     * example, [null, A created at 500] gives 500. A list holding only nulls throws
     * NoSuchElementException.
     */
    public long getLastCreatedDateTimestamp(List<ActivityFeedItem> activityFeedItems) {
        long lastCreatedDateTimestamp = -1;
        ActivityFeedItem lastItem = null;
        if (activityFeedItems != null && !activityFeedItems.isEmpty()) {
            for (ActivityFeedItem activityFeedItem : activityFeedItems) {
                if (activityFeedItem != null) {
                    lastItem = activityFeedItem;
                    break;
                }
            }
            if (lastItem == null) {
                throw new NoSuchElementException("No non-null elements found in activityFeedItems");
            }
            if (lastItem != null && lastItem.getCreatedDate() != null) {
                lastCreatedDateTimestamp = lastItem.getCreatedDate().getTime();
            }
        }
        return lastCreatedDateTimestamp;
    }

    public void setNewItems(List<ActivityFeedItem> activityFeedItems) {
        if (activityFeedItems != null && !activityFeedItems.isEmpty()) {
            int newItems = 0;
            // If the first item has no creation date, nothing is counted and the badge and stored
            // timestamp are left unchanged.
            long lastActivityFeedItemCreatedDateTimestamp = getLastCreatedDateTimestamp(activityFeedItems);
            if (lastActivityFeedItemCreatedDateTimestamp >= 0) {
                long lastSavedCreatedTimestamp = sharedPreferences.getLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.latest_activity_feed_item_timestamp"), -1);
                // With a stored timestamp, the loop walks from the front and flags items until the
                // first one not strictly newer, which assumes newest-first order. For example,
                // stored 100 and dates [300, 200, 100, 50] flag the first two and count 2.
                if (lastSavedCreatedTimestamp >= 0) {
                    for (ActivityFeedItem activityFeedItem : activityFeedItems) {
                        if (activityFeedItem.getCreatedDate().getTime() > lastSavedCreatedTimestamp) {
                            activityFeedItem.setIsNewItem(true);
                            newItems++;
                        } else {
                            break;
                        }
                    }
                } else {
                    // With no stored timestamp, every item counts toward the badge but none is
                    // flagged as new.
                    newItems = activityFeedItems.size();
                }
                tabsManager.setTabNotificationCount(this.activityFeedViewPagerFragment, newItems);

                // Stores the first item's creation time, 300 in the example above, as the point to
                // compare against on the next refresh.
                sharedPreferences.edit().putLong(SharedPreferenceManager.personalizedPrefKey("com.alrarel.app.latest_activity_feed_item_timestamp"),
                        lastActivityFeedItemCreatedDateTimestamp).apply();
            }
        }
    }

    /**
     * Populates Activity Feed
     */
    private void populateActivityFeed(List<ActivityFeedItem> activityFeedItems) {
        // A new adapter is built for each list, which also resets the holders' static memberId in
        // the adapter constructor.
        ActivityFeedAdapter activityFeedAdapter = new ActivityFeedAdapter(alraRelApplication, activityFeedItems);
        recyclerView.setAdapter(activityFeedAdapter);
    }

    public Activity getAttachedActivity() {
        return activity;
    }

    /**
     * Returns null when there is no adapter, no child views, or no visible position. Otherwise it
     * returns the non-null items from the first to the last visible position inclusive. The cast
     * assumes the RecyclerView's adapter is an ActivityFeedAdapter.
     */
    public List<ActivityFeedItem> getOnScreenItems() {
        List<ActivityFeedItem> onScreenItems = null;
        if (recyclerView != null && recyclerView.getAdapter() != null && recyclerView.getChildCount() != 0) {
            ActivityFeedAdapter activityFeedAdapter = (ActivityFeedAdapter) recyclerView.getAdapter();
            int firstVisibleItemPosition = findFirstVisibleItemPosition();
            int lastVisibleItemPosition = findLastVisibleItemPosition();

            if (firstVisibleItemPosition != RecyclerView.NO_POSITION && lastVisibleItemPosition != RecyclerView.NO_POSITION) {
                onScreenItems = new ArrayList<>();
                for (int i = firstVisibleItemPosition; i <= lastVisibleItemPosition; i++) {
                    ActivityFeedItem activityFeedItem = activityFeedAdapter.getItemAtPosition(i);
                    if (activityFeedItem != null) {
                        onScreenItems.add(activityFeedItem);
                    }
                }
            }
        }

        return onScreenItems;
    }

    public View.OnClickListener getRecommendationOnClickListener(final String packageId, final ActivityFeedViewHolder holder) {

        // If the package is installed, it is launched and the click is labelled with
        // k5_app_launch. Otherwise, with no offers for it, a Play Store view intent is built from
        // play_store_uri and labelled k5_play_store. With offers, HomeActivity is opened and
        // labelled with the first offer's campaign id.
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                boolean isPackageInstalled = alraRelApplication.isAppInstalled(packageId);
                String clickLabel = alraRelApplication.getString(R.string.k5_app_launch);
                if (isPackageInstalled) {
                    alraRelApplication.getAppUsageManager().launchActivityForPackageId(activity, packageId);
                } else {
                    Intent intent;

                    OfferDataSource offerDataSource = alraRelApplication.getOfferDataSource();
                    List<Offer> offers = offerDataSource.getOffersByPackageId(packageId);
                    if(offers.isEmpty()) {
                        // open app in market place
                        Uri webPage = Uri.parse(alraRelApplication.getString(R.string.play_store_uri, packageId));
                        intent = new Intent(Intent.ACTION_VIEW, webPage);
                        clickLabel = alraRelApplication.getString(R.string.k5_play_store);
                    } else {
                        // open the home screen
                        intent = new Intent(alraRelApplication, HomeActivity.class);
                        clickLabel = offers.get(0).getCampaignId();
                    }
                    // FLAG_ACTIVITY_NEW_TASK is needed because the intent is started from the
                    // application context rather than from an Activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    alraRelApplication.startActivity(intent);
                }
                // The click is counted on every path, using whichever label was chosen above.
                holder.fireClickCounter(packageId, clickLabel, null);
            }
        };
    }

    @Override
    public void onTabChange(int newTabPosition) {

    }

    public void saveInstanceState() {
        // Nothing is saved until setUp has created the layout manager.
        if (layoutManager != null) {
            prevState = layoutManager.onSaveInstanceState();
        }
    }

    public void restoreInstanceState() {
        if (prevState != null && layoutManager != null) {
            // The stored state is applied on the UI thread, through the activity kept by setUp.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    layoutManager.onRestoreInstanceState(prevState);
                }
            });
        }
    }
}
