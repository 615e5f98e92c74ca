package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class WidgetPromoActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.WidgetPromoActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.WidgetPromoActivity target, Object source) {
    return new WidgetPromoActivity_ViewBinding<>(target, finder, source);
  }
}
