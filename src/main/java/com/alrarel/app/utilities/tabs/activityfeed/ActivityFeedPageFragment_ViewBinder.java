/*
 * ButterKnife binder for ActivityFeedPageFragment that builds an
 * ActivityFeedPageFragment_ViewBinding from the target, finder and source and returns it as the
 * Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ActivityFeedPageFragment_ViewBinder implements ViewBinder<ActivityFeedPageFragment> {
  @Override
  public Unbinder bind(Finder finder, ActivityFeedPageFragment target, Object source) {
    return new ActivityFeedPageFragment_ViewBinding<>(target, finder, source);
  }
}
