package com.alrarel.app.utilities.tabs.referrals;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Returns a binding that looks up the five referral views on the given source at once.
 */
public final class ReactivationReferralsFragment_ViewBinder implements ViewBinder<ReactivationReferralsFragment> {
  @Override public Unbinder bind(Finder finder, ReactivationReferralsFragment target, Object source) {
    return new ReactivationReferralsFragment_ViewBinding<>(target, finder, source);
  }
}
