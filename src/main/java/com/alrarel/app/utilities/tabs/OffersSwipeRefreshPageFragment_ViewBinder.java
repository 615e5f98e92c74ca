/*
 * Binding entry point for OffersSwipeRefreshPageFragment that returns an
 * OffersSwipeRefreshPageFragment_ViewBinding for the given target and source.
 */
package com.alrarel.app.utilities.tabs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class OffersSwipeRefreshPageFragment_ViewBinder implements ViewBinder<OffersSwipeRefreshPageFragment> {
  @Override
  public Unbinder bind(Finder finder, OffersSwipeRefreshPageFragment target, Object source) {
    return new OffersSwipeRefreshPageFragment_ViewBinding<>(target, finder, source);
  }
}
