/*
 * Implements ButterKnife's ViewBinder for TopUpPageFragment: bind creates a
 * TopUpPageFragment_ViewBinding, which fills the fragment's view fields from source right away.
 */
package com.alrarel.app.utilities.tabs.topup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopUpPageFragment_ViewBinder implements ViewBinder<TopUpPageFragment> {
  @Override
  public Unbinder bind(Finder finder, TopUpPageFragment target, Object source) {
    return new TopUpPageFragment_ViewBinding<>(target, finder, source);
  }
}
