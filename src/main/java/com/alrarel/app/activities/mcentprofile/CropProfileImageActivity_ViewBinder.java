package com.alrarel.app.activities.mcentprofile;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CropProfileImageActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.mcentprofile.CropProfileImageActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.mcentprofile.CropProfileImageActivity target, Object source) {
    return new CropProfileImageActivity_ViewBinding<>(target, finder, source);
  }
}
