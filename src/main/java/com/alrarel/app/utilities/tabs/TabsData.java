/*
 * Lists every possible tab with its fragment class, title image and title text resources, in the
 * order the tabs appear. Constants built with only a class are marked as not shown. Each constant
 * also holds a mutable position, which TabsAdapter writes whenever one is built and which is read
 * back through getPosition and getViewPagerData. Because enum constants are single instances,
 * these positions are state shared by the whole app.
 */
package com.alrarel.app.utilities.tabs;

import android.support.v4.app.Fragment;

import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.airtimegifting.AirtimeGiftPageFragment;
import com.alrarel.app.utilities.tabs.calendarinprogress.CalendarInProgressPageFragment;
import com.alrarel.app.utilities.tabs.message.MessagesFragment;
import com.alrarel.app.utilities.tabs.newapps.NewAppsGridPageFragment;
import com.alrarel.app.utilities.tabs.referearn.ReferEarnPageFragment;
import com.alrarel.app.utilities.tabs.rewards.RewardsPageFragment;
import com.alrarel.app.utilities.tabs.topup.TopUpPageFragment;

public enum TabsData {
    REWARDS (RewardsPageFragment.class, R.drawable.home, R.string.rewards),
    CALENDARIZED_IN_PROGRESS (CalendarInProgressPageFragment.class, R.drawable.in_progress, R.string.in_progress),
    TOP_UP (TopUpPageFragment.class, R.drawable.top_up, R.string.recharge),
    AIRTIME_GIFT (AirtimeGiftPageFragment.class, R.drawable.gifting, R.string.send_gift),
    // Tabs of an earlier version that its screens still name; they are never shown.
    NEW_APPS (NewAppsGridPageFragment.class),
    MESSAGE (MessagesFragment.class),
    REFER_EARN (ReferEarnPageFragment.class);

    /**
     * Index of this tab in the latest adapter, or -1 when it has no page there or no adapter has
     * been built yet.
     */
    private int position = -1;
    private int titleTextResourceId;
    private int titleImageResourceId;
    private Class<? extends Fragment> fragmentClass;

    TabsData(Class<? extends Fragment> fragmentClass, int titleImageResId, int titleResId) {
        this.fragmentClass = fragmentClass;
        this.titleTextResourceId = titleResId;
        this.titleImageResourceId = titleImageResId;
    }

    private boolean shown = true;

    /**
     * Zero image and title ids are never resolved, since the adapter skips tabs that are not
     * shown.
     */
    TabsData(Class<? extends Fragment> fragmentClass) {
        this(fragmentClass, 0, 0);
        this.shown = false;
    }

    /**
     * False for the earlier version's tabs, which the adapter leaves out.
     */
    public boolean isShown() {
        return shown;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTitleTextResourceId() {
        return titleTextResourceId;
    }

    public int getTitleImageResourceId() {
        return titleImageResourceId;
    }

    public Class<? extends Fragment> getFragmentClass() {
        return fragmentClass;
    }

    public int getPosition() {
        return position;
    }

    /**
     * Reverse lookup from a pager index to its tab; returns null when no constant holds that
     * position.
     */
    public static TabsData getViewPagerData(int position) {
        for (TabsData tabsData: TabsData.values()) {
           if (tabsData.getPosition() == position) {
               return tabsData;
           }
        }
        return null;
    }

    /**
     * Changes the class used by every adapter built afterwards; pages that already exist keep
     * their fragments.
     */
    public void setFragmentClass(Class<? extends Fragment> newClass) {
        fragmentClass = newClass;
    }
}
