/*
 * Lets ButterKnife bind the airtime gifting page by creating its view binding, which fills the
 * fragment's view fields from the given source.
 */
package com.alrarel.app.utilities.tabs.airtimegifting;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AirtimeGiftPageFragment_ViewBinder implements ViewBinder<AirtimeGiftPageFragment> {
  @Override public Unbinder bind(Finder finder, AirtimeGiftPageFragment target, Object source) {
    return new AirtimeGiftPageFragment_ViewBinding<>(target, finder, source);
  }
}
