package com.alrarel.app.activities.layermessenger;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ContactListActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.layermessenger.ContactListActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.layermessenger.ContactListActivity target, Object source) {
    return new ContactListActivity_ViewBinding<>(target, finder, source);
  }
}
