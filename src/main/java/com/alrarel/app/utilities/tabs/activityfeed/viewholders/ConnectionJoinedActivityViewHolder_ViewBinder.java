package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ConnectionJoinedActivityViewHolder_ViewBinder implements ViewBinder<ConnectionJoinedActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ConnectionJoinedActivityViewHolder target, Object source) {
    return new ConnectionJoinedActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
