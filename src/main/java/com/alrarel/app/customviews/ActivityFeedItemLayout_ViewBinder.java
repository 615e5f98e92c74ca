/*
 * Binding entry point for ActivityFeedItemLayout: bind only creates an
 * ActivityFeedItemLayoutUnbinder, and that constructor does all the view lookups.
 */
package com.alrarel.app.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityFeedItemLayout_ViewBinder implements ViewBinder<ActivityFeedItemLayout> {
  @Override
  public Unbinder bind(Finder finder, ActivityFeedItemLayout target, Object source) {
    return createUnbinder(finder, target, source);
  }

  public Unbinder createUnbinder(Finder finder, ActivityFeedItemLayout target, Object source) {
    return new ActivityFeedItemLayoutUnbinder<>(target, finder, source);
  }
}
