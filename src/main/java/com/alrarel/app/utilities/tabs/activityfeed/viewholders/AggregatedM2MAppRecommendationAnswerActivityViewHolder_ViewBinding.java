package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AggregatedM2MAppRecommendationAnswerActivityViewHolder_ViewBinding<T extends AggregatedM2MAppRecommendationAnswerActivityViewHolder> implements Unbinder {
  protected T target;

  /**
   * Binds each field to its view in source. findRequiredView fails if an id is absent, and a cast
   * fails if the layout uses another view type for that id.
   */
  public AggregatedM2MAppRecommendationAnswerActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'");
    target.activityFeedItemLayout = (ActivityFeedItemLayout) view;
    view = finder.findRequiredView(source, R.id.message_header, "field 'messageHeader'");
    target.messageHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.message_footer, "field 'messageFooter'");
    target.messageFooter = (TextView) view;
  }

  /**
   * Clears the bound views so the holder keeps no references to them.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.activityFeedItemLayout = null;
    target.messageHeader = null;
    target.messageFooter = null;
    this.target = null;
  }
}
