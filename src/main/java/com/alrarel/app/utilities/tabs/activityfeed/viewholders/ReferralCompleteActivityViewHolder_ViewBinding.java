/*
 * Connects a ReferralCompleteActivityViewHolder to its row's views and later releases them. The
 * constructor fetches the layout, header and footer by id through ButterKnife's Finder, each
 * required and type-checked. unbind nulls those fields and the stored target.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class ReferralCompleteActivityViewHolder_ViewBinding<T extends ReferralCompleteActivityViewHolder> implements Unbinder {
  protected T target;

  public ReferralCompleteActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.activityFeedItemLayout = finder.findRequiredViewAsType(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'", ActivityFeedItemLayout.class);
    target.headerText = finder.findRequiredViewAsType(source, R.id.message_header, "field 'headerText'", TextView.class);
    target.subText = finder.findRequiredViewAsType(source, R.id.message_footer, "field 'subText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // The target is cleared at the end of unbind, so a repeated call throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activityFeedItemLayout = null;
    target.headerText = null;
    target.subText = null;

    this.target = null;
  }
}
