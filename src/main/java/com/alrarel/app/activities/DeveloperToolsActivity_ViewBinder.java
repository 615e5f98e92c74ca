/*
 * Supplies ButterKnife with the binder for DeveloperToolsActivity. It builds a
 * DeveloperToolsActivity_ViewBinding that fills the activity's view fields and can later clear
 * them.
 */
package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DeveloperToolsActivity_ViewBinder implements ViewBinder<DeveloperToolsActivity> {
  @Override
  public Unbinder bind(Finder finder, DeveloperToolsActivity target, Object source) {
    return new DeveloperToolsActivity_ViewBinding<>(target, finder, source);
  }
}
