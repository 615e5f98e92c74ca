/*
 * ButterKnife entry point for ColdStartCountryTopUpsActivityViewHolder. bind just creates the
 * matching _ViewBinding and returns it as the Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ColdStartCountryTopUpsActivityViewHolder_ViewBinder implements ViewBinder<ColdStartCountryTopUpsActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, ColdStartCountryTopUpsActivityViewHolder target, Object source) {
    return new ColdStartCountryTopUpsActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
