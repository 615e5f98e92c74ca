package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WidgetPromoActivityViewHolder_ViewBinder implements ViewBinder<WidgetPromoActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, WidgetPromoActivityViewHolder target, Object source) {
    return new WidgetPromoActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
