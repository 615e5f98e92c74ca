package com.alrarel.app.utilities.tabs.referearn;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class ReferEarnPageFragment_ViewBinding<T extends com.alrarel.app.utilities.tabs.referearn.ReferEarnPageFragment> implements Unbinder {
  protected T target;

  /**
   * Binds every annotated view. If an id is missing from the inflated layout, the lookup fails
   * with an error that names the field.
   */
  public ReferEarnPageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (SwipeRefreshLayout) view;
    view = finder.findRequiredView(source, R.id.summary_bar_refer_earn, "field 'referEarnBar'");
    target.referEarnBar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.refer_earn_money_made, "field 'moneyMadeView'");
    target.moneyMadeView = (TextView) view;
  }

  /**
   * Drops the view references so the fragment doesn't keep a destroyed view hierarchy alive.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.referEarnBar = null;
    target.moneyMadeView = null;
    this.target = null;
  }
}
