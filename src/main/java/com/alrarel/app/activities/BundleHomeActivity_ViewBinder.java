package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BundleHomeActivity_ViewBinder implements ViewBinder<BundleHomeActivity> {
  @Override
  public Unbinder bind(Finder finder, BundleHomeActivity target, Object source) {
    return new BundleHomeActivity_ViewBinding<>(target, finder, source);
  }
}
