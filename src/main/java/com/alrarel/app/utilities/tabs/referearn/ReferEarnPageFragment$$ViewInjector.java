package com.alrarel.app.utilities.tabs.referearn;

import android.support.v4.widget.ad;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;

public class ReferEarnPageFragment$$ViewInjector {
  /**
   * Binds every annotated view. If an id is missing from the inflated layout, the lookup fails
   * with an error that names the field.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.utilities.tabs.referearn.ReferEarnPageFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = (ad) view;
    view = finder.findRequiredView(source, R.id.summary_bar_refer_earn, "field 'referEarnBar'");
    target.referEarnBar = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.refer_earn_money_made, "field 'moneyMadeView'");
    target.moneyMadeView = (TextView) view;
  }

  /**
   * Drops the view references so the fragment doesn't keep a destroyed view hierarchy alive.
   */
  public static void reset(com.alrarel.app.utilities.tabs.referearn.ReferEarnPageFragment target) {
    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.referEarnBar = null;
    target.moneyMadeView = null;
  }
}
