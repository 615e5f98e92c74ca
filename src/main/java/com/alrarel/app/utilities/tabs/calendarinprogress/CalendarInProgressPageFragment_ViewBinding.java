package com.alrarel.app.utilities.tabs.calendarinprogress;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

/**
 * Fills CalendarInProgressPageFragment's view fields from the source and clears them again on unbind. An instance can be
 * unbound only once.
 */
public class CalendarInProgressPageFragment_ViewBinding<T extends CalendarInProgressPageFragment> extends com.alrarel.app.utilities.tabs.BaseSwipeRefreshPageFragment_ViewBinding<T> {

  public CalendarInProgressPageFragment_ViewBinding(T target, Finder finder, Object source) {
    super(target, finder, source);

    target.emptyMessage = finder.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.emptyMessage = null;
    target.recyclerView = null;
    target.swipeRefreshLayout = null;

    this.target = null;
  }
}
