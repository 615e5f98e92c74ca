package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class RechargeActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.RechargeActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.RechargeActivity target, Object source) {
    return new RechargeActivity_ViewBinding<>(target, finder, source);
  }
}
