/*
 * Shows referral content as swipeable tabs: a ViewPager filled by a fragment pager adapter, with a
 * SlidingTabLayout strip above it. Each ReferralActivityTabsData constant yields one page; its
 * fragment is created by reflection when the adapter is built, and it also supplies the tab title
 * and a tracking string. Selecting a page sends a count event through mAlraRelClient with that
 * page's tracking string.
 */
package com.alrarel.app.activities;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;

import com.alrarel.app.R;
import com.alrarel.app.customviews.SlidingTabLayout;
import com.alrarel.app.utilities.tabs.ReferralActivityTabsData;

public class ReferralActivity extends BaseAlraRelActionBarActivity {
    private android.support.v7.app.ActionBar actionBar;
    ViewPager mViewPager;
    ReferralFragmentPagerAdapter pagerAdapter;

    @Override
    protected void onActivityCreate(final Bundle savedInstanceState) {
        super.onActivityCreate(savedInstanceState);
        setContentView(R.layout.activity_referral);

        actionBar = getSupportActionBar();
        // The action bar can be null depending on the theme. Zero elevation removes its shadow so
        // it meets the red tab strip without a visible edge.
        if (actionBar != null) {
            actionBar.setElevation(0.0F);
        }

        pagerAdapter = new ReferralFragmentPagerAdapter(getSupportFragmentManager());
        mViewPager = (ViewPager) findViewById(R.id.pager);
        mViewPager.setAdapter(pagerAdapter);
        // Only onPageSelected does any work; the other two methods are empty because the interface
        // requires them.
        mViewPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                    }

                    @Override
                    public void onPageSelected(int position) {
                        // The pager position is mapped to a tracking string through the adapter.
                        // For example, selecting position 1 reports the tracking resource of the
                        // second enum constant.
                        mAlraRelClient.count(getString(R.string.k2_reactivation_referral_fragment),
                                getString(R.string.k3_tab_viewed),
                                getString(pagerAdapter.getPageTrackingResource(position)));
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {

                    }
                }
        );

        SlidingTabLayout tabLayout = (SlidingTabLayout) findViewById(R.id.pager_title_strip);
        tabLayout.setSelectedIndicatorColors(getResources().getColor(R.color.white));
        tabLayout.setDividerColors(getResources().getColor(R.color.alrarel_red));
        // The strip's background and dividers use the same red, so the dividers blend in and only
        // the white indicator stands out.
        tabLayout.setBackgroundColor(getResources().getColor(R.color.alrarel_red));
        // Connect sliding tabs with view pager
        tabLayout.setViewPager(mViewPager);
    }

    /**
     * Declared as an inner, non-static class so that getPageTitle can call the activity's
     * getString.
     */
    public class ReferralFragmentPagerAdapter extends FragmentPagerAdapter {
        /**
         * values() returns the constants in declaration order, so pager position i always refers
         * to the constant at ordinal i.
         */
        ReferralActivityTabsData[] fragmentData = ReferralActivityTabsData.values();
        Fragment[] fragments;
        public ReferralFragmentPagerAdapter(final FragmentManager fm) {
            super(fm);
            fragments = new Fragment[fragmentData.length];
            int index = 0;
            for (ReferralActivityTabsData tabData : ReferralActivityTabsData.values()) {
                try {
                    // newInstance requires each fragment class to have an accessible no-argument
                    // constructor. The index is incremented before the right side is evaluated, so
                    // if creation throws, that slot stays null and later fragments still line up
                    // with their constants.
                    fragments[index++] = tabData.getFragmentClass().newInstance();
                } catch (final InstantiationException e) {
                    e.printStackTrace();
                } catch (final IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public Fragment getItem(final int i) {
            // Returns the instance built in the constructor, so the same fragment object is handed
            // back on every call for a given position.
            return fragments[i];
        }

        @Override
        public int getCount() {
            // The count equals the number of enum constants, including any slot whose creation
            // failed.
            return fragments.length;
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            return getString(fragmentData[position].getTitleTextResourceId());
        }

        /**
         * Called by the page-change listener to pick the tracking string for the selected
         * position.
         */
        public int getPageTrackingResource(final int position) {
            return fragmentData[position].getTrackingResourceId();
        }
    }
}
