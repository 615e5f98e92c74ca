package com.alrarel.app.customviews.contactselector;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessengerContactListView_ViewBinder implements ViewBinder<com.alrarel.app.customviews.contactselector.MessengerContactListView> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.customviews.contactselector.MessengerContactListView target, Object source) {
    return new MessengerContactListView_ViewBinding<>(target, finder, source);
  }
}
