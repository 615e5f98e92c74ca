package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AggregatedM2MAppRecommendationAnswerActivityViewHolder$$ViewInjector {
  /**
   * Binds each field to its view in source. findRequiredView fails if an id is absent, and a cast
   * fails if the layout uses another view type for that id.
   */
  public static void inject(ButterKnife.Finder finder, final AggregatedM2MAppRecommendationAnswerActivityViewHolder target, Object source) {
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
  public static void reset(AggregatedM2MAppRecommendationAnswerActivityViewHolder target) {
    target.activityFeedItemLayout = null;
    target.messageHeader = null;
    target.messageFooter = null;
  }
}
