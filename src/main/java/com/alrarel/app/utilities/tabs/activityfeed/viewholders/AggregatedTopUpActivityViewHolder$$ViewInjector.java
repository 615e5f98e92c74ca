package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AggregatedTopUpActivityViewHolder$$ViewInjector {
  /**
   * Both ids must exist in source, or findRequiredView fails. A cast fails if a view has a
   * different type.
   */
  public static void inject(ButterKnife.Finder finder, final AggregatedTopUpActivityViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'");
    target.activityFeedItemLayout = (ActivityFeedItemLayout) view;
    view = finder.findRequiredView(source, R.id.message, "field 'message'");
    target.message = (TextView) view;
  }

  /**
   * Drops both view references held by the holder.
   */
  public static void reset(AggregatedTopUpActivityViewHolder target) {
    target.activityFeedItemLayout = null;
    target.message = null;
  }
}
