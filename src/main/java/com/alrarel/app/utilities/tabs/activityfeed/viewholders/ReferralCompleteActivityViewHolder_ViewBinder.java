/*
 * Lets ButterKnife bind a ReferralCompleteActivityViewHolder: bind passes the target, finder and
 * source to a ReferralCompleteActivityViewHolder_ViewBinding and returns it as the Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ReferralCompleteActivityViewHolder_ViewBinder
    implements ViewBinder<ReferralCompleteActivityViewHolder> {
  @Override public Unbinder bind(Finder finder, ReferralCompleteActivityViewHolder target, Object source) {
    return new ReferralCompleteActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
