package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OfferActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.OfferActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.OfferActivity target, Object source) {
    return new OfferActivity_ViewBinding<>(target, finder, source);
  }
}
