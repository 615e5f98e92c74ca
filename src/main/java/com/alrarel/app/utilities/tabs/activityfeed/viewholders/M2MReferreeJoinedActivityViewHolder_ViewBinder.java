package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class M2MReferreeJoinedActivityViewHolder_ViewBinder implements ViewBinder<M2MReferreeJoinedActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, M2MReferreeJoinedActivityViewHolder target, Object source) {
    return new M2MReferreeJoinedActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
