package com.alrarel.app.activities.layermessenger;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class GroupMessagingContactListActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.layermessenger.GroupMessagingContactListActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.layermessenger.GroupMessagingContactListActivity target, Object source) {
    return new GroupMessagingContactListActivity_ViewBinding<>(target, finder, source);
  }
}
