/*
 * Lets ButterKnife bind an OfferCompleteActivityViewHolder: bind passes the target, finder and
 * source to an OfferCompleteActivityViewHolder_ViewBinding and returns it as the Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OfferCompleteActivityViewHolder_ViewBinder
    implements ViewBinder<OfferCompleteActivityViewHolder> {
  @Override public Unbinder bind(Finder finder, OfferCompleteActivityViewHolder target, Object source) {
    return new OfferCompleteActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
