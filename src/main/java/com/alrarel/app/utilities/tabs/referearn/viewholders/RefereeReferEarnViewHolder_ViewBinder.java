package com.alrarel.app.utilities.tabs.referearn.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RefereeReferEarnViewHolder_ViewBinder implements ViewBinder<com.alrarel.app.utilities.tabs.referearn.viewholders.RefereeReferEarnViewHolder> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.utilities.tabs.referearn.viewholders.RefereeReferEarnViewHolder target, Object source) {
    return new RefereeReferEarnViewHolder_ViewBinding<>(target, finder, source);
  }
}
