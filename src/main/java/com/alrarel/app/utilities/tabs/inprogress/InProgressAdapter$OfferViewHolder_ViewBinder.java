package com.alrarel.app.utilities.tabs.inprogress;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class InProgressAdapter$OfferViewHolder_ViewBinder implements ViewBinder<InProgressAdapter.OfferViewHolder> {
  @Override
  public Unbinder bind(Finder finder, InProgressAdapter.OfferViewHolder target, Object source) {
    return new InProgressAdapter$OfferViewHolder_ViewBinding<>(target, finder, source);
  }
}
