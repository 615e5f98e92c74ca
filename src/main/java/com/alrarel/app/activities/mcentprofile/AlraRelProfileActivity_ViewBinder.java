package com.alrarel.app.activities.mcentprofile;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlraRelProfileActivity_ViewBinder implements ViewBinder<AlraRelProfileActivity> {
  @Override
  public Unbinder bind(Finder finder, AlraRelProfileActivity target, Object source) {
    return new AlraRelProfileActivity_ViewBinding<>(target, finder, source);
  }
}
