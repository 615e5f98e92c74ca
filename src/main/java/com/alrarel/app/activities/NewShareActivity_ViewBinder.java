package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class NewShareActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.NewShareActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.NewShareActivity target, Object source) {
    return new NewShareActivity_ViewBinding<>(target, finder, source);
  }
}
