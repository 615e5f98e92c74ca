/*
 * ButterKnife entry point for CheckInCompleteActivityViewHolder. bind just creates the matching
 * _ViewBinding and returns it as the Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CheckInCompleteActivityViewHolder_ViewBinder implements ViewBinder<CheckInCompleteActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, CheckInCompleteActivityViewHolder target, Object source) {
    return new CheckInCompleteActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
