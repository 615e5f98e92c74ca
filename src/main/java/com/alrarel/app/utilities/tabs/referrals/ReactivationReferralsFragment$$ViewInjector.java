/*
 * Looks up the five views of the reactivation referrals layout by resource id and stores each one,
 * cast to its widget type, in the matching field of a ReactivationReferralsFragment. reset sets
 * the same fields back to null, so inject must run on an inflated view tree before the fragment
 * reads those fields.
 */
package com.alrarel.app.utilities.tabs.referrals;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;

public class ReactivationReferralsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.utilities.tabs.referrals.ReactivationReferralsFragment target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted field name is used
    // only in that failure message.
    view = finder.findRequiredView(source, R.id.reactivation_referral_fragment_recycler, "field 'lapsedContactRecycler'");
    target.lapsedContactRecycler = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.reactivation_referral_headline_text, "field 'headlineText'");
    target.headlineText = (TextView) view;
    view = finder.findRequiredView(source, R.id.reactivation_referral_progressbar, "field 'progressSpinner'");
    target.progressSpinner = (ProgressBar) view;
    view = finder.findRequiredView(source, R.id.reactivation_referral_contact_holder, "field 'contactHolder'");
    target.contactHolder = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.reactivation_referral_no_lapsed_friends, "field 'noLapsedFriendsText'");
    target.noLapsedFriendsText = (TextView) view;
  }

  /**
   * Clearing all five fields stops the fragment from holding references to views from a layout it
   * no longer shows.
   */
  public static void reset(com.alrarel.app.utilities.tabs.referrals.ReactivationReferralsFragment target) {
    target.lapsedContactRecycler = null;
    target.headlineText = null;
    target.progressSpinner = null;
    target.contactHolder = null;
    target.noLapsedFriendsText = null;
  }
}
