package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CountryTopAppRecommendationActivityViewHolder_ViewBinder implements ViewBinder<CountryTopAppRecommendationActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, CountryTopAppRecommendationActivityViewHolder target, Object source) {
    return new CountryTopAppRecommendationActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
