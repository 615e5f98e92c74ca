/*
 * Lets ButterKnife bind a NewActivationReferralsFragment by creating its
 * NewActivationReferralsFragment_ViewBinding for the given finder and source.
 */
package com.alrarel.app.utilities.tabs.referrals;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewActivationReferralsFragment_ViewBinder implements ViewBinder<NewActivationReferralsFragment> {
  @Override public Unbinder bind(Finder finder, NewActivationReferralsFragment target, Object source) {
    return new NewActivationReferralsFragment_ViewBinding<>(target, finder, source);
  }
}
