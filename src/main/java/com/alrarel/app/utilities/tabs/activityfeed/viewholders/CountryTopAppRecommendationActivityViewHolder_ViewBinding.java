package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class CountryTopAppRecommendationActivityViewHolder_ViewBinding<T extends CountryTopAppRecommendationActivityViewHolder> implements Unbinder {
  protected T target;

  /**
   * Binds layout, header and footer. A missing id makes findRequiredView fail, and a mismatched
   * view type fails the cast.
   */
  public CountryTopAppRecommendationActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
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
   * Clears all three bound views so none stays referenced.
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
