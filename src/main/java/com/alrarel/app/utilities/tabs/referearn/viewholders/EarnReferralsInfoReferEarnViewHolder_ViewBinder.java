package com.alrarel.app.utilities.tabs.referearn.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class EarnReferralsInfoReferEarnViewHolder_ViewBinder implements ViewBinder<com.alrarel.app.utilities.tabs.referearn.viewholders.EarnReferralsInfoReferEarnViewHolder> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.utilities.tabs.referearn.viewholders.EarnReferralsInfoReferEarnViewHolder target, Object source) {
    return new EarnReferralsInfoReferEarnViewHolder_ViewBinding<>(target, finder, source);
  }
}
