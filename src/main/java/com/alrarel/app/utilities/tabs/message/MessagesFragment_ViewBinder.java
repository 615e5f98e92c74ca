package com.alrarel.app.utilities.tabs.message;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessagesFragment_ViewBinder implements ViewBinder<com.alrarel.app.utilities.tabs.message.MessagesFragment> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.utilities.tabs.message.MessagesFragment target, Object source) {
    return new MessagesFragment_ViewBinding<>(target, finder, source);
  }
}
