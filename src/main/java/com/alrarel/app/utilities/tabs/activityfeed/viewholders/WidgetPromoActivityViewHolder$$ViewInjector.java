package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class WidgetPromoActivityViewHolder$$ViewInjector {
  /**
   * Every lookup is required, so a layout lacking any of the three ids fails at injection rather
   * than later.
   */
  public static void inject(ButterKnife.Finder finder, final WidgetPromoActivityViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'");
    target.activityFeedItemLayout = (ActivityFeedItemLayout) view;
    view = finder.findRequiredView(source, R.id.message_header, "field 'messageHeader'");
    target.messageHeader = (TextView) view;
    view = finder.findRequiredView(source, R.id.message_footer, "field 'messageFooter'");
    target.messageFooter = (TextView) view;
  }

  /**
   * Clears all three bound views so the holder keeps no references to them.
   */
  public static void reset(WidgetPromoActivityViewHolder target) {
    target.activityFeedItemLayout = null;
    target.messageHeader = null;
    target.messageFooter = null;
  }
}
