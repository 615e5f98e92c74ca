/*
 * bind creates the airtime gift binding, whose constructor assigns the holder's views, and returns
 * it as the Unbinder the caller later uses to clear them.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AirtimeGiftingActivityViewHolder_ViewBinder implements ViewBinder<AirtimeGiftingActivityViewHolder> {
  @Override
  public Unbinder bind(Finder finder, AirtimeGiftingActivityViewHolder target, Object source) {
    return new AirtimeGiftingActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
