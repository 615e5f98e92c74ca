/*
 * Adapts the untyped ViewBinder entry point for ContactSelectorView: bind casts the target and
 * createBinder returns a ContactSelectorViewUnbinder built from the same finder and source.
 */
package com.alrarel.app.customviews.contactselector;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactSelectorView_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createBinder(finder, (ContactSelectorView) target, source);
  }

  public Unbinder createBinder(Finder finder, ContactSelectorView target, Object source) {
    return new ContactSelectorViewUnbinder<>(target, finder, source);
  }
}
