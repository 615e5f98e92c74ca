/*
 * Hosts the activity feed tab. It inflates a swipe-to-refresh layout and binds its recycler view,
 * empty-message text and refresh layout with ButterKnife. It then hands these views to the
 * application's ActivityFeedHelper, which does the feed work. The host activity is captured in
 * onAttachActivity before any view is created. Between onResumeFragment and onPause the fragment
 * is registered on the application's Otto bus so cache-pull events reach it; onPause saves the
 * helper's state and postResumeFragmentTask reloads from cache and restores it.
 */
package com.alrarel.app.utilities.tabs.activityfeed;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.utilities.tabs.BasePageFragment;
import com.alrarel.app.utilities.tabs.FragmentResumeActions;
import com.alrarel.client.utils.ThreadPoolUtils;
import com.squareup.otto.Subscribe;

public class ActivityFeedPageFragment extends BasePageFragment implements FragmentResumeActions {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;
    @BindView(R.id.empty_message)
    TextView emptyMessage;
    @BindView(R.id.swipe_refresh_layout)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Host activity kept from onAttachActivity and passed to the helper when the views are set up.
     */
    private BaseAlraRelActionBarActivity activity;
    /**
     * Taken from the application rather than created here, so every instance of this fragment
     * works through the same helper and its saved state.
     */
    private ActivityFeedHelper activityFeedHelper;
    private AlraRelApplication alraRelApplication;

    @Override
    public void onAttachActivity(Activity activity) {
        // The cast throws ClassCastException if the host is not a BaseAlraRelActionBarActivity. This
        // must run before onCreateFragmentView, which uses activityFeedHelper.
        this.activity = (BaseAlraRelActionBarActivity) activity;
        this.alraRelApplication = (AlraRelApplication) activity.getApplication();
        this.activityFeedHelper = alraRelApplication.getActivityFeedHelper();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_activity_swipe_refresh, container, false);
        ButterKnife.bind(this, view);
        // The context comes from the container, so this call needs a non-null parent.
        activityFeedHelper.setUp(this, activity, swipeRefreshLayout, recyclerView, emptyMessage, container.getContext());

        return view;
    }

    @Override
    public void onResumeFragment() {
        // Registering makes onCachePullComplete reachable; the registration lasts until onPause.
        alraRelApplication.getBus().register(this);
        activityFeedHelper.showEmptyMessage(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // State is saved through the same application-held helper before the fragment leaves the
        // bus.
        alraRelApplication.getActivityFeedHelper().saveInstanceState();
        // Pairs with the register in onResumeFragment; Otto rejects unregistering an object that
        // is not registered.
        alraRelApplication.getBus().unregister(this);
    }

    /*
     * method to determine action when cache pull is complete
    */
    @Subscribe
    public void onCachePullComplete(final OttoEvents.FeedCachePulled event) {
        // The event's items and new-item count are passed to the helper inside a task started
        // through ThreadPoolUtils.startMainThreadTask, not during the event dispatch itself.
        ThreadPoolUtils.startMainThreadTask(new Runnable() {
            @Override
            public void run() {
                activityFeedHelper.handleCachePullComplete(event.feedItems, event.newItemsCount);
            }
        });
    }

    @Override
    public void postResumeFragmentTask() {
        // Loads from cache first, then reapplies the state saved in onPause.
        activityFeedHelper.populateActivityFeedFromCache(true);
        alraRelApplication.getActivityFeedHelper().restoreInstanceState();
    }

}
