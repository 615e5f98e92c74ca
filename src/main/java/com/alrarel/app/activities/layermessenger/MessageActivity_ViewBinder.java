package com.alrarel.app.activities.layermessenger;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.layermessenger.MessageActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.layermessenger.MessageActivity target, Object source) {
    return new MessageActivity_ViewBinding<>(target, finder, source);
  }
}
