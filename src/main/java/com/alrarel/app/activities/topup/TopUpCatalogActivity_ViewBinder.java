/*
 * Implements ButterKnife's ViewBinder for TopUpCatalogActivity by building a
 * TopUpCatalogActivity_ViewBinding from the target, finder and source.
 */
package com.alrarel.app.activities.topup;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class TopUpCatalogActivity_ViewBinder implements ViewBinder<TopUpCatalogActivity> {
  @Override public Unbinder bind(Finder finder, TopUpCatalogActivity target, Object source) {
    return new TopUpCatalogActivity_ViewBinding<>(target, finder, source);
  }
}
