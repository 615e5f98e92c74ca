package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InProgressActivity_ViewBinder implements ViewBinder<InProgressActivity> {
  @Override
  public Unbinder bind(Finder finder, InProgressActivity target, Object source) {
    return new InProgressActivity_ViewBinding<>(target, finder, source);
  }
}
