package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AggregatedTopUpActivityViewHolder_ViewBinding<T extends AggregatedTopUpActivityViewHolder> implements Unbinder {
  protected T target;

  /**
   * Both ids must exist in source, or findRequiredView fails. A cast fails if a view has a
   * different type.
   */
  public AggregatedTopUpActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'");
    target.activityFeedItemLayout = (ActivityFeedItemLayout) view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = (TextView) view;
  }

  /**
   * Drops both view references held by the holder.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.activityFeedItemLayout = null;
    target.message = null;
    this.target = null;
  }
}
