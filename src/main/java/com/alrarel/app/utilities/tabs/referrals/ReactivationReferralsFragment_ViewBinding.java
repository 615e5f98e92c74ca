package com.alrarel.app.utilities.tabs.referrals;

import android.support.v7.widget.RecyclerView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class ReactivationReferralsFragment_ViewBinding<T extends ReactivationReferralsFragment> implements Unbinder {
  protected T target;

  /**
   * Each lookup is required and typed. A missing id or a view of another class throws, with the
   * field name in the message, and fields after the failing one stay unset.
   */
  public ReactivationReferralsFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.lapsedContactRecycler = finder.findRequiredViewAsType(source, R.id.reactivation_referral_fragment_recycler, "field 'lapsedContactRecycler'", RecyclerView.class);
    target.headlineText = finder.findRequiredViewAsType(source, R.id.reactivation_referral_headline_text, "field 'headlineText'", TextView.class);
    target.progressSpinner = finder.findRequiredViewAsType(source, R.id.reactivation_referral_progressbar, "field 'progressSpinner'", ProgressBar.class);
    target.contactHolder = finder.findRequiredViewAsType(source, R.id.reactivation_referral_contact_holder, "field 'contactHolder'", FrameLayout.class);
    target.noLapsedFriendsText = finder.findRequiredViewAsType(source, R.id.reactivation_referral_no_lapsed_friends, "field 'noLapsedFriendsText'", TextView.class);
  }

  /**
   * Clears every view field so the fragment holds no views after unbind. A second call throws
   * because target is then null.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.lapsedContactRecycler = null;
    target.headlineText = null;
    target.progressSpinner = null;
    target.contactHolder = null;
    target.noLapsedFriendsText = null;

    this.target = null;
  }
}
