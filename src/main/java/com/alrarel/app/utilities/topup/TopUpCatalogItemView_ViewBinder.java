/*
 * Provides a bind entry point for TopUpCatalogItemView that wraps the target, finder and source in
 * a TopUpCatalogItemView_ViewBinding.
 */
package com.alrarel.app.utilities.topup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopUpCatalogItemView_ViewBinder implements ViewBinder<TopUpCatalogItemView> {
  @Override public Unbinder bind(Finder finder, TopUpCatalogItemView target, Object source) {
    return new TopUpCatalogItemView_ViewBinding<>(target, finder, source);
  }
}
