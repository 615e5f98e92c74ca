package com.alrarel.app.utilities.tabs.inprogress;

import android.support.v7.widget.CardView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.DirectivesView;

public class InProgressAdapter$OfferViewHolder_ViewBinding<T extends InProgressAdapter.OfferViewHolder> implements Unbinder {
  protected T target;

  /**
   * Every lookup is required; a card layout missing card_view, offer_title, directives or
   * open_app_button fails at injection.
   */
  public InProgressAdapter$OfferViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.card_view, "field 'card'");
    target.card = (CardView) view;
    view = finder.findRequiredView(source, R.id.offer_title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.directives, "field 'directivesView'");
    target.directivesView = (DirectivesView) view;
    view = finder.findRequiredView(source, R.id.open_app_button, "field 'openAppButton'");
    target.openAppButton = (Button) view;
  }

  /**
   * Nulls all four views so the holder drops its references to them.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.card = null;
    target.title = null;
    target.directivesView = null;
    target.openAppButton = null;
    this.target = null;
  }
}
