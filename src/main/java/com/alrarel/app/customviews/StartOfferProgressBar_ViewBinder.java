package com.alrarel.app.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Hands each bind request to a new binding that fills the target's view fields.
 */
public final class StartOfferProgressBar_ViewBinder implements ViewBinder<StartOfferProgressBar> {
  @Override public Unbinder bind(Finder finder, StartOfferProgressBar target, Object source) {
    return new StartOfferProgressBar_ViewBinding<>(target, finder, source);
  }
}
