package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopAppsActivityViewHolder_ViewBinder implements ViewBinder<TopAppsActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, TopAppsActivityViewHolder target, Object source) {
    return new TopAppsActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
