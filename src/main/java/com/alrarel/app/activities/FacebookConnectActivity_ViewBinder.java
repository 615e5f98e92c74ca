package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class FacebookConnectActivity_ViewBinder implements ViewBinder<FacebookConnectActivity> {
  @Override
  public Unbinder bind(Finder finder, FacebookConnectActivity target, Object source) {
    return new FacebookConnectActivity_ViewBinding<>(target, finder, source);
  }
}
