package com.alrarel.app.activities.mcentprofile;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AlraRelProfileSaveActivity_ViewBinder implements ViewBinder<AlraRelProfileSaveActivity> {
  @Override
  public Unbinder bind(Finder finder, AlraRelProfileSaveActivity target, Object source) {
    return new AlraRelProfileSaveActivity_ViewBinding<>(target, finder, source);
  }
}
