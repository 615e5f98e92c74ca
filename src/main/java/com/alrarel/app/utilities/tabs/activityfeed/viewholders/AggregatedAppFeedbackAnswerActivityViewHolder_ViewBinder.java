/*
 * ButterKnife binder that creates the AggregatedAppFeedbackAnswerActivityViewHolder_ViewBinding
 * for a holder and returns it as the Unbinder that later clears the holder's fields.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AggregatedAppFeedbackAnswerActivityViewHolder_ViewBinder implements ViewBinder<AggregatedAppFeedbackAnswerActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AggregatedAppFeedbackAnswerActivityViewHolder target,
      Object source) {
    return new AggregatedAppFeedbackAnswerActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
