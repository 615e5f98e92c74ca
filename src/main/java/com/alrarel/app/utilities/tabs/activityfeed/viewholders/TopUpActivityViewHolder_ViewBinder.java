/*
 * Lets ButterKnife bind a TopUpActivityViewHolder: bind passes the target, finder and source to a
 * TopUpActivityViewHolder_ViewBinding and returns it as the Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopUpActivityViewHolder_ViewBinder
    implements ViewBinder<TopUpActivityViewHolder> {
  @Override public Unbinder bind(Finder finder, TopUpActivityViewHolder target, Object source) {
    return new TopUpActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
