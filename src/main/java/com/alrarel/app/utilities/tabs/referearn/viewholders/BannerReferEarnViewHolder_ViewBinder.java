package com.alrarel.app.utilities.tabs.referearn.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BannerReferEarnViewHolder_ViewBinder implements ViewBinder<com.alrarel.app.utilities.tabs.referearn.viewholders.BannerReferEarnViewHolder> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.utilities.tabs.referearn.viewholders.BannerReferEarnViewHolder target, Object source) {
    return new BannerReferEarnViewHolder_ViewBinding<>(target, finder, source);
  }
}
