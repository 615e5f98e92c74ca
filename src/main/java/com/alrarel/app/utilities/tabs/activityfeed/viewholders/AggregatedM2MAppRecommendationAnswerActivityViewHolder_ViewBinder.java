package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AggregatedM2MAppRecommendationAnswerActivityViewHolder_ViewBinder implements ViewBinder<AggregatedM2MAppRecommendationAnswerActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AggregatedM2MAppRecommendationAnswerActivityViewHolder target, Object source) {
    return new AggregatedM2MAppRecommendationAnswerActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
