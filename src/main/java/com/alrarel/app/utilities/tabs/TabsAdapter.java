/*
 * Builds the list of tab pages for a ViewPager. On construction it walks every TabsData constant
 * and keeps those that the constant itself and each of the five feature helpers allow. For each
 * kept constant it creates the fragment and records its title. Each constant is given its index in
 * this list, or -1 when left out, and TabsData lets other code read that index back. The fragment
 * list and the SlidingTabLayout given to the constructor are then used to route per-tab
 * notification counts by fragment instance.
 */
package com.alrarel.app.utilities.tabs;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.customviews.SlidingTabLayout;
import com.alrarel.app.utilities.airtimegifting.AirtimeGiftingHelper;
import com.alrarel.app.utilities.tabs.activityfeed.ActivityFeedHelper;
import com.alrarel.app.utilities.tabs.calendarinprogress.CalendarInProgressHelper;
import com.alrarel.app.utilities.tabs.rewards.RewardsHelper;
import com.alrarel.app.utilities.tabs.topup.TopUpPageHelper;

import java.util.ArrayList;
import java.util.List;

public class TabsAdapter extends FragmentPagerAdapter {
    /**
     * Application object, taken by casting the constructor's context, used to reach the feature
     * helpers and to resolve title strings.
     */
    private AlraRelApplication alraRelApplication;
    private SlidingTabLayout slidingTabLayout;
    /**
     * Parallel lists: entry i of fragments, fragmentTextTitles and defaultFragmentTextTitles all
     * describe page i, and addFragment appends to all three together.
     */
    private List<Fragment> fragments = new ArrayList<>();
    private List<String> fragmentTextTitles = new ArrayList<>();
    private List<String> defaultFragmentTextTitles = new ArrayList<>();

    public TabsAdapter(Context context, FragmentManager fm, SlidingTabLayout slidingTabLayout) {
        super(fm);
        alraRelApplication = (AlraRelApplication) context;
        this.slidingTabLayout = slidingTabLayout;
        // Each tab uses a layout with a label and a notification bubble; the two ids tell the
        // strip which child holds which, and setNotificationCount later fills the bubble.
        slidingTabLayout.setCustomTabView(R.layout.template_text_tab_with_notification_bubble, R.id.tab_label, R.id.tab_notification_bubble);
        AirtimeGiftingHelper airtimeGiftingHelper = alraRelApplication.getAirtimeGiftingHelper();
        ActivityFeedHelper activityFeedHelper = alraRelApplication.getActivityFeedHelper();
        CalendarInProgressHelper calendarInProgressHelper = alraRelApplication.getCalendarInProgressHelper();
        RewardsHelper rewardsHelper = alraRelApplication.getRewardsHelper();
        TopUpPageHelper topUpPageHelper = alraRelApplication.getTopUpPageHelper();

        for (TabsData tabsData: TabsData.values()) {
            // A tab is kept only if every check passes. For example, if the top-up helper returns
            // false for TOP_UP, that tab gets position -1 and no page, and AIRTIME_GIFT moves down
            // one index.
            if (tabsData.isShown() && rewardsHelper.showTab(tabsData) && airtimeGiftingHelper.showTab(tabsData) && activityFeedHelper.showTab(tabsData)
                && calendarInProgressHelper.showTab(tabsData) && topUpPageHelper.showTab(tabsData)) {
                // Set before adding because it equals the index the fragment is about to take.
                // Hidden tabs are reset to -1 so no value from an earlier adapter remains.
                tabsData.setPosition(fragments.size());
                addFragment(tabsData.getFragmentClass(), tabsData.getTitleTextResourceId());
            } else {
                tabsData.setPosition(-1);
            }
        }
    }

    /**
     * Compares exact classes, so a subclass does not match. If several fragments share the class,
     * the last index wins; with no match the result stays 0.
     */
    public <T extends Fragment> int getFragmentIndex(Class<T> clazz) {
        int index = 0;
        int count = 0;
        for(Fragment frag : fragments) {
            if (frag.getClass().equals(clazz)) {
                index = count;
            }
            count++;
        }
        return index;
    }

    /**
     * Returning POSITION_NONE makes the ViewPager treat every page as changed on
     * notifyDataSetChanged, so all pages are dropped and rebuilt rather than reused.
     */
    @Override
    public int getItemPosition(Object object){
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }
    @Override
    public String getPageTitle(int position) {
        return fragmentTextTitles.get(position);
    }

    /**
     * Matches the fragment instance with equals and sets the bubble on the first matching tab
     * only; a fragment not in the list changes nothing.
     */
    public void addNotificationCount(Fragment fragment, int num) {
        for(int position = 0; position < fragments.size(); position++) {
            if(fragments.get(position).equals(fragment)) {
                slidingTabLayout.setNotificationCount(position, num);
                break;
            }
        }
    }

    /**
     * Returns "-1" when the fragment is not among the pages; otherwise it returns the strip's
     * count string for that tab.
     */
    public String getNotificationCountString(Fragment fragment) {
        String count = "-1";
        for(int i = 0; i < fragments.size(); i++) {
            if(fragments.get(i).equals(fragment)) {
                count = slidingTabLayout.getNotificationCountString(i);
            }
        }
        return count;
    }

    /**
     * Creates the fragment through its public no-argument constructor; if that fails, the trace is
     * printed and no page or title is added.
     */
    private void addFragment(Class<? extends Fragment> clazz, int titleResId) {
        try {
            Fragment fragment = clazz.newInstance();
            addFragment(fragment, titleResId);
        } catch(InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both title lists get the same resolved string here.
     */
    private void addFragment(Fragment fragment, int titleResId) {
        fragmentTextTitles.add(alraRelApplication.getResources().getString(titleResId));
        defaultFragmentTextTitles.add(alraRelApplication.getResources().getString(titleResId));
        fragments.add(fragment);
    }

    /**
     * Returns the live list, not a copy, so a caller's changes affect the pager's pages.
     */
    public List<Fragment> getAllFragments() {
        return fragments;
    }
}
