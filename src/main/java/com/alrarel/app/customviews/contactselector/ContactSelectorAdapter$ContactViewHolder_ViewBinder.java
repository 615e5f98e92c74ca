/*
 * Adapts the untyped ViewBinder entry point for the adapter's row holder: bind casts the target to
 * ContactViewHolder and createBinder returns a ContactViewHolderUnbinder, which binds the row's
 * nine views as it is built.
 */
package com.alrarel.app.customviews.contactselector;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactSelectorAdapter$ContactViewHolder_ViewBinder implements ViewBinder {
  @Override
  public Unbinder bind(Finder finder, Object target, Object source) {
    return createBinder(finder, (ContactSelectorAdapter.ContactViewHolder) target, source);
  }

  public Unbinder createBinder(Finder finder, ContactSelectorAdapter.ContactViewHolder target,
      Object source) {
    return new ContactViewHolderUnbinder<>(target, finder, source);
  }
}
