/*
 * Lets ButterKnife bind a SleekShareActivity by creating a SleekShareActivity_ViewBinding for the
 * given target and view source.
 */
package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class SleekShareActivity_ViewBinder implements ViewBinder<SleekShareActivity> {
  @Override
  public Unbinder bind(Finder finder, SleekShareActivity target, Object source) {
    return new SleekShareActivity_ViewBinding<>(target, finder, source);
  }
}
