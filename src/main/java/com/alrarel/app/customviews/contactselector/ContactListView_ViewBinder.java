/*
 * Adapts the untyped ViewBinder entry point for ContactListView: bind casts the target and
 * createBinder returns a ContactListViewUnbinder, whose constructor performs the lookups.
 */
package com.alrarel.app.customviews.contactselector;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactListView_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createBinder(finder, (ContactListView) target, source);
  }

  public Unbinder createBinder(Finder finder, ContactListView target, Object source) {
    return new ContactListViewUnbinder<>(target, finder, source);
  }
}
