/*
 * Fills the fragment's recycler, refresh-layout and empty-message fields from the source view by
 * ID, and clears them again on unbind.
 */
package com.alrarel.app.utilities.tabs;

import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class BaseSwipeRefreshPageFragment_ViewBinding<T extends BaseSwipeRefreshPageFragment> implements Unbinder {
  protected T target;

  public BaseSwipeRefreshPageFragment_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // findRequiredViewAsType throws when an ID is missing or the view has the wrong type, so the
    // layout must contain all three views.
    target.recyclerView = finder.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
    target.swipeRefreshLayout = finder.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'swipeRefreshLayout'", SwipeRefreshLayout.class);
    target.emptyMessage = finder.findRequiredViewAsType(source, R.id.empty_message, "field 'emptyMessage'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws instead of clearing nothing, because target is set to null at the end
    // of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.recyclerView = null;
    target.swipeRefreshLayout = null;
    target.emptyMessage = null;

    this.target = null;
  }
}
