/*
 * Keeps the login ViewPager's next button label in step with the selected page and logs a screen
 * view for each page reached, while scroll events are ignored.
 */
package com.ralvonix.ewallet.sdk.activity;

import android.support.v4.view.ViewPager;

import com.ralvonix.ewallet.sdk.R;
import com.ralvonix.ewallet.sdk.helper.ActivityTracker;
import com.ralvonix.ewallet.sdk.helper.SessionHelper;

class LoginPageChangeListener implements ViewPager.OnPageChangeListener{

    final EWalletLoginActivity activity;

    LoginPageChangeListener(EWalletLoginActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * The tracked path is built from resolved strings rather than resource ids, with the step
     * title from getStepTitle as the third element and the host app id as the fifth.
     */
    @Override
    public void onPageSelected(int position) {
        // change button text
        activity.updateNextButtonText(position);

        // track screen
        ActivityTracker.trackScreen(activity, new String[]{
                activity.getString(R.string.k_ewallet),
                activity.getString(R.string.k_reg_flow),
                activity.getStepTitle(position),
                activity.getString(R.string.k_view),
                SessionHelper.getHostAppId(activity)
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
