package com.alrarel.app.customviews.contactselector;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessengerContactsAdapter$ContactViewHolder_ViewBinder implements ViewBinder<com.alrarel.app.customviews.contactselector.MessengerContactsAdapter.ContactViewHolder> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.customviews.contactselector.MessengerContactsAdapter.ContactViewHolder target, Object source) {
    return new MessengerContactsAdapter$ContactViewHolder_ViewBinding<>(target, finder, source);
  }
}
