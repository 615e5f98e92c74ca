package com.alrarel.app.customviews;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class DirectivesView$DirectiveView_ViewBinder implements ViewBinder<DirectivesView.DirectiveView> {
  @Override
  public Unbinder bind(Finder finder, DirectivesView.DirectiveView target, Object source) {
    return new DirectivesView$DirectiveView_ViewBinding<>(target, finder, source);
  }
}
