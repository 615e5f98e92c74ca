/*
 * bind builds the app-feedback binding, whose constructor assigns all five views, and returns it
 * as the Unbinder used to release them.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AppFeedbackAnswerActivityViewHolder_ViewBinder implements ViewBinder<AppFeedbackAnswerActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AppFeedbackAnswerActivityViewHolder target, Object source) {
    return new AppFeedbackAnswerActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
