/*
 * Gives ButterKnife a factory for TabsFragment bindings: bind creates a TabsFragment_ViewBinding
 * that fills the fragment's view fields from the source.
 */
package com.alrarel.app.utilities.tabs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TabsFragment_ViewBinder implements ViewBinder<TabsFragment> {
  @Override
  public Unbinder bind(Finder finder, TabsFragment target, Object source) {
    return new TabsFragment_ViewBinding<>(target, finder, source);
  }
}
