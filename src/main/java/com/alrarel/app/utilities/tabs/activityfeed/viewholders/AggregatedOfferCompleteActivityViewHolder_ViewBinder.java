/*
 * Connects a view holder to its binding: bind constructs the binding object, whose constructor
 * looks up every view, and returns it so the caller can later call unbind.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AggregatedOfferCompleteActivityViewHolder_ViewBinder implements ViewBinder<AggregatedOfferCompleteActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AggregatedOfferCompleteActivityViewHolder target,
      Object source) {
    return new AggregatedOfferCompleteActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
