/*
 * Holds the shared state of swipe-refresh tab pages. At attach it caches the host activity, the
 * application, its client and the shared preferences. It keeps refresh spinners in step across
 * every swipe-refresh tab the TabsManager lists, so pausing any one page turns the spinner off on
 * all of them.
 */
package com.alrarel.app.utilities.tabs;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.client.Client;

import java.util.List;

/**
 * Adds swipe-to-refresh, an empty-state message and scroll restore on resume. Its alraRelApplication
 * field is separate from the base class's private one.
 */
public abstract class BaseSwipeRefreshPageFragment extends BasePageFragment {

    public static final String TAG = "BaseSwipeRefreshFragment";
    protected BaseAlraRelActionBarActivity activity;
    protected Integer prevPosition;
    protected AlraRelApplication alraRelApplication;
    protected Client alraRelClient;
    protected SharedPreferences sharedPreferences;

    @BindView(R.id.recycler_view) protected RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh_layout) protected SwipeRefreshLayout swipeRefreshLayout;
    @BindView(R.id.empty_message) protected TextView emptyMessage;

    public BaseSwipeRefreshPageFragment() { }

    protected abstract void doRefresh();

    public abstract View onCreateFragmentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    public void onAttachActivity(Activity activity) {
        // The host must be a BaseAlraRelActionBarActivity; any other activity makes this cast throw.
        this.activity = (BaseAlraRelActionBarActivity) activity;
        // The application context must also be an AlraRelApplication; the client and preferences
        // are read from it once here and reused afterwards.
        alraRelApplication = (AlraRelApplication) activity.getApplicationContext();
        alraRelClient = alraRelApplication.getAlraRelClient();
        sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    public void onResumeFragment(){
        setScrollHeight();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the spinner on every swipe-refresh tab, not only this one, so none stays spinning
        // while this page is paused.
        setAllRefreshing(false);
    }

    /**
     * When hiding, resourceId is ignored and the old text is kept.
     */
    public void setEmptyMessage(int resourceId, boolean showEmptyMessage) {
        if (showEmptyMessage) {
            emptyMessage.setText(alraRelApplication.getString(resourceId));
            emptyMessage.setVisibility(View.VISIBLE);
        } else {
            emptyMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Tabs that are not BaseSwipeRefreshPageFragment are skipped; this fragment is included
     * whenever TabsManager lists it.
     */
    protected void setAllRefreshing(boolean isRefreshing) {
        List<Fragment> allFragments = alraRelApplication.getTabsManager().getAllFragments();
        for (Fragment _tab : allFragments) {
            if (_tab instanceof BaseSwipeRefreshPageFragment) {
                BaseSwipeRefreshPageFragment tab = (BaseSwipeRefreshPageFragment) _tab;
                tab.setRefreshing(isRefreshing);
            }
        }
    }

    /**
     * Scrolls to the item before the stored position, e.g. a prevPosition of 5 scrolls to index 4;
     * a null position leaves the scroll alone.
     */
    public void setScrollHeight() {
        if (prevPosition != null) {
            recyclerView.scrollToPosition(prevPosition - 1);
        }
    }


    public void setRefreshing(final boolean isRefreshing) {
        // Does nothing while the layout field is unbound; otherwise the change is applied later on
        // the UI thread through the view's message queue.
        if (swipeRefreshLayout != null) {
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(isRefreshing);
                }
            });
        }
    }
}
