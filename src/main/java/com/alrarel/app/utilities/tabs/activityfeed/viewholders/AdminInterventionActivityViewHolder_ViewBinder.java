/*
 * ButterKnife binder that creates the AdminInterventionActivityViewHolder_ViewBinding for a holder
 * and returns it so its fields can be cleared later.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AdminInterventionActivityViewHolder_ViewBinder implements ViewBinder<AdminInterventionActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AdminInterventionActivityViewHolder target, Object source) {
    return new AdminInterventionActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
