/*
 * ButterKnife entry point for AppFeedbackAskActivityViewHolder. bind just builds the matching
 * _ViewBinding, which does every view lookup, and returns it as the Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppFeedbackAskActivityViewHolder_ViewBinder implements ViewBinder<AppFeedbackAskActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AppFeedbackAskActivityViewHolder target, Object source) {
    return new AppFeedbackAskActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
