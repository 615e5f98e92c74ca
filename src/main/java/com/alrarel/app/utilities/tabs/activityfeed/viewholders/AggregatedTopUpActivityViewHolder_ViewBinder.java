package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AggregatedTopUpActivityViewHolder_ViewBinder implements ViewBinder<AggregatedTopUpActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AggregatedTopUpActivityViewHolder target, Object source) {
    return new AggregatedTopUpActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
