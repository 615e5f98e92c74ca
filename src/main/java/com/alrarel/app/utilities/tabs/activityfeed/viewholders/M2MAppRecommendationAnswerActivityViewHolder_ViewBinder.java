package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M2MAppRecommendationAnswerActivityViewHolder_ViewBinder implements ViewBinder<M2MAppRecommendationAnswerActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, M2MAppRecommendationAnswerActivityViewHolder target, Object source) {
    return new M2MAppRecommendationAnswerActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
