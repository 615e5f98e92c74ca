package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppRecommendationActivityViewHolder_ViewBinder implements ViewBinder<AppRecommendationActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AppRecommendationActivityViewHolder target, Object source) {
    return new AppRecommendationActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
