package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M2MAppRecommendationAskActivityViewHolder_ViewBinder implements ViewBinder<M2MAppRecommendationAskActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, M2MAppRecommendationAskActivityViewHolder target, Object source) {
    return new M2MAppRecommendationAskActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
