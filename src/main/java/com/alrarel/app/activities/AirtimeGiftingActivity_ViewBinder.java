/*
 * Gives ButterKnife the binding for AirtimeGiftingActivity: bind wraps the target, finder and
 * source in a new AirtimeGiftingActivity_ViewBinding.
 */
package com.alrarel.app.activities;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class AirtimeGiftingActivity_ViewBinder implements ViewBinder<AirtimeGiftingActivity> {
  @Override
  public Unbinder bind(Finder finder, AirtimeGiftingActivity target, Object source) {
    return new AirtimeGiftingActivity_ViewBinding<>(target, finder, source);
  }
}
