/*
 * Binding entry point for BaseSwipeRefreshPageFragment that returns a
 * BaseSwipeRefreshPageFragment_ViewBinding, which looks up the views and later releases them.
 */
package com.alrarel.app.utilities.tabs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class BaseSwipeRefreshPageFragment_ViewBinder implements ViewBinder<BaseSwipeRefreshPageFragment> {
  @Override
  public Unbinder bind(Finder finder, BaseSwipeRefreshPageFragment target, Object source) {
    return new BaseSwipeRefreshPageFragment_ViewBinding<>(target, finder, source);
  }
}
