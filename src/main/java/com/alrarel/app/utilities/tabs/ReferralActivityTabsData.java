/*
 * Enumerates the two referral tabs, each tying a fragment class to a tab icon, a title string and
 * a tracking string. The constant does not fix the tab position: setPosition assigns it at
 * runtime, and getViewPagerData then finds the constant holding a given position, returning null
 * when none matches.
 */
package com.alrarel.app.utilities.tabs;

import android.support.v4.app.Fragment;

import com.alrarel.app.R;
import com.alrarel.app.utilities.tabs.referrals.NewActivationReferralsFragment;
import com.alrarel.app.utilities.tabs.referrals.ReactivationReferralsFragment;

public enum ReferralActivityTabsData {

    NEW_ACTIVATION_REFERRALS(NewActivationReferralsFragment.class, R.drawable.ic_action_person,
            R.string.offer_tutorial_refer_friends, R.string.k4_new_activation_fragment),
    REACTIVATION_REFERRALS(ReactivationReferralsFragment.class, R.drawable.ic_action_person,
            R.string.invite_friends_back, R.string.k4_reactivation_referral_fragment);

    private Class<? extends Fragment> fragmentClass;
    private int titleTextResourceId;
    private int titleImageResourceId;
    private int trackingResourceId;

    /**
     * Stays -1 until setPosition runs, so getViewPagerData(-1) matches the first constant whose
     * position is still unset.
     */
    private int position = -1;


    /**
     * The image resource comes before the title text here, the reverse of the field order, and the
     * constants above pass them in that order.
     */
    ReferralActivityTabsData(Class<? extends Fragment> fragmentClass, int titleImageResourceId,
                             int titleTextResourceId, int trackingResourceId) {
        this.fragmentClass = fragmentClass;
        this.titleTextResourceId = titleTextResourceId;
        this.titleImageResourceId = titleImageResourceId;
        this.trackingResourceId = trackingResourceId;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getTitleTextResourceId() {
        return this.titleTextResourceId;
    }

    public int getTitleImageResourceId() {
        return this.titleImageResourceId;
    }

    public int getTrackingResourceId() { return this.trackingResourceId; }

    public Class<? extends Fragment> getFragmentClass() {
        return this.fragmentClass;
    }

    public int getPosition() {
        return this.position;
    }

    /**
     * Scans both constants in declaration order, and the first whose position equals the argument
     * wins.
     */
    public static ReferralActivityTabsData getViewPagerData(int position) {
        for(ReferralActivityTabsData viewPagerData : ReferralActivityTabsData.values()) {
            if (viewPagerData.getPosition() == position) {
                return viewPagerData;
            }
        }
        return null;
    }

    public void setFragmentClass(Class<? extends Fragment> fragmentClass) {
        this.fragmentClass = fragmentClass;
    }
}
