/*
 * Keeps the add-number ViewPager in step with its UI: each newly selected page relabels the next
 * button and logs a screen view, while scroll callbacks are ignored.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.support.v4.view.ViewPager;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;

class AddNumberPageChangeListener implements ViewPager.OnPageChangeListener{

    final EWalletAddNumberActivity activity;

    AddNumberPageChangeListener(EWalletAddNumberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The tracked path is four string resource ids, and only the third changes, taken from
     * titleForPage, so each page is logged under its own title.
     */
    @Override
    public void onPageSelected(int position) {
        // change button text
        activity.updateNextButtonText(position);

        // track screen
        ActivityTracker.trackScreen(activity, new int[] {
                R.string.k_ewallet,
                R.string.k_add_number_flow,
                activity.titleForPage(position),
                R.string.k_view });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
