package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class CountryTopAppRecommendationActivityViewHolder$$ViewInjector {
  /**
   * Binds layout, header and footer. A missing id makes findRequiredView fail, and a mismatched
   * view type fails the cast.
   */
  public static void inject(ButterKnife.Finder finder, final CountryTopAppRecommendationActivityViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'");
    target.activityFeedItemLayout = (ActivityFeedItemLayout) view;
    view = finder.findRequiredView(source, R.id.message_header, "field 'messageHeader'");
    target.messageHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.message_footer, "field 'messageFooter'");
    target.messageFooter = (TextView) view;
  }

  /**
   * Clears all three bound views so none stays referenced.
   */
  public static void reset(CountryTopAppRecommendationActivityViewHolder target) {
    target.activityFeedItemLayout = null;
    target.messageHeader = null;
    target.messageFooter = null;
  }
}
