package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopAppsActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.TopAppsActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.TopAppsActivity target, Object source) {
    return new TopAppsActivity_ViewBinding<>(target, finder, source);
  }
}
