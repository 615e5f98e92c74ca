package com.alrarel.app.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

/**
 * Creates the binding that fills autoResizeTextView when ButterKnife.bind is called.
 */
public final class PrecreditDialog_ViewBinder implements ViewBinder<PrecreditDialog> {
  @Override public Unbinder bind(Finder finder, PrecreditDialog target, Object source) {
    return new PrecreditDialog_ViewBinding<>(target, finder, source);
  }
}
