/*
 * Gives the rest of the app one place to reach the tab screen. setUp puts a new TabsFragment into
 * the activity's container, and later calls read or change the pages through that fragment's
 * adapter. The fragment registers this object as its strip's tab-change listener, and each change
 * is passed on to every listener added with addTabChangeListener. Several calls check for a
 * missing adapter, because the adapter is built only when the fragment's view is created.
 */
package com.alrarel.app.utilities.tabs;

import android.content.SharedPreferences;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.activities.BaseAlraRelActionBarActivity;
import com.alrarel.app.customviews.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class TabsManager implements SlidingTabLayout.OnTabChangeListener {
    /**
     * Set to true when setUp runs; nothing here resets it.
     */
    public boolean isSetUp = false;
    private SharedPreferences sharedPreferences;
    /**
     * A set, so adding the same listener twice registers it once; the order in which listeners are
     * called is not defined.
     */
    private HashSet<TabChangeListener> tabChangeListeners = new HashSet<>();
    private TabsFragment tabsFragment;
    private AlraRelApplication alraRelApplication;

    public TabsManager(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
        sharedPreferences = alraRelApplication.getSharedPreferences();
    }

    public <T extends Fragment> int getFragmentIndex(Class<T> clazz) {
        return tabsFragment.getTabsAdapter().getFragmentIndex(clazz);
    }

    public void setUp(BaseAlraRelActionBarActivity baseAlraRelActionBarActivity) {
        isSetUp = true;
        tabsFragment = new TabsFragment();
        FragmentTransaction fragmentTransaction = baseAlraRelActionBarActivity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.toolbar_and_tabs_container, tabsFragment);
        // commit is asynchronous, so right after setUp the fragment has no view and no adapter
        // yet.
        fragmentTransaction.commit();
    }

    public void attachTabChangeListener(SlidingTabLayout slidingTabLayout) {
        slidingTabLayout.setOnTabChangeListener(this);
    }

    public List<Fragment> getAllFragments() {
        List<Fragment> fragments;
        if (tabsFragment.getTabsAdapter() == null) {
            // With no adapter yet, an error event is counted through the client and an empty list
            // is returned.
            alraRelApplication.getAlraRelClient().count(alraRelApplication.getString(R.string.k2_tabs_adapter), alraRelApplication.getString(R.string.k3_error));
            fragments = new ArrayList<>();
        } else {
            fragments = tabsFragment.getTabsAdapter().getAllFragments();
        }
        return fragments;
    }

    /**
     * Stores true under the auto-refresh preference key; apply writes it in the background.
     */
    public void refreshOffersOnResume() {
        sharedPreferences.edit().putBoolean("com.alrarel.app.auto_refresh_on_resume", true).apply();
    }

    public void setCurrentPage(int tabsDataPos) {
        // -1 is the position of a tab without a page, so such requests are dropped.
        if (tabsDataPos != -1) {
            tabsFragment.setCurrentPage(tabsDataPos);
        }
    }

    public void setTabNotificationCount(Fragment fragment, int count) {
        TabsAdapter tabsAdapter = tabsFragment.getTabsAdapter();
        if (tabsAdapter != null) {
            tabsAdapter.addNotificationCount(fragment, count);
        }
    }

    public String getTabNotificationCountString(Fragment fragment) {
        String ret = "-1";
        TabsAdapter tabsAdapter = tabsFragment.getTabsAdapter();
        if (tabsAdapter != null) {
            ret = tabsAdapter.getNotificationCountString(fragment);
        }
        return ret;
    }

    public void addTabChangeListener(TabChangeListener tabChangeListener) {
        tabChangeListeners.add(tabChangeListener);
    }

    public int getCurrentPage() {
        int ret = 1;
        if (tabsFragment != null) {
            ret = tabsFragment.getCurrentPosition();
        }
        return ret;
    }

    @Override
    public void onTabChange(int position) {
        for(TabChangeListener tabChangeListener : tabChangeListeners) {
            tabChangeListener.onTabChange(position);
        }
    }

    public interface TabChangeListener {
        void onTabChange(int position);
    }
}
