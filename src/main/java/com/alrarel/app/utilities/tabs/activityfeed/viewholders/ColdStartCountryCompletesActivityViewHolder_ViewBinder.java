/*
 * ButterKnife entry point for ColdStartCountryCompletesActivityViewHolder. bind just creates the
 * matching _ViewBinding and returns it as the Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ColdStartCountryCompletesActivityViewHolder_ViewBinder implements ViewBinder<ColdStartCountryCompletesActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ColdStartCountryCompletesActivityViewHolder target, Object source) {
    return new ColdStartCountryCompletesActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
