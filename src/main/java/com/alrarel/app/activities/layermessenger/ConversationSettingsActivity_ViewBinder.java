package com.alrarel.app.activities.layermessenger;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ConversationSettingsActivity_ViewBinder implements ViewBinder<com.alrarel.app.activities.layermessenger.ConversationSettingsActivity> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.activities.layermessenger.ConversationSettingsActivity target, Object source) {
    return new ConversationSettingsActivity_ViewBinding<>(target, finder, source);
  }
}
