package com.alrarel.app.utilities.tabs.referearn;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class ReferEarnPageFragment_ViewBinder implements ViewBinder<com.alrarel.app.utilities.tabs.referearn.ReferEarnPageFragment> {
  @Override
  public Unbinder bind(Finder finder, com.alrarel.app.utilities.tabs.referearn.ReferEarnPageFragment target, Object source) {
    return new ReferEarnPageFragment_ViewBinding<>(target, finder, source);
  }
}
