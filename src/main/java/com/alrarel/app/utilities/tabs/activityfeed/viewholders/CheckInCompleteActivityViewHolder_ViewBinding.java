/*
 * Links the three view fields of CheckInCompleteActivityViewHolder to views in the item layout,
 * and clears them again. findRequiredViewAsType fails when an id is missing or of another class.
 * unbind nulls the fields and the target, and throws IllegalStateException on a second call.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class CheckInCompleteActivityViewHolder_ViewBinding<T extends CheckInCompleteActivityViewHolder> implements Unbinder {
  protected T target;

  public CheckInCompleteActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.activityFeedItemLayout = finder.findRequiredViewAsType(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'", ActivityFeedItemLayout.class);
    target.headerText = finder.findRequiredViewAsType(source, R.id.message_header, "field 'headerText'", TextView.class);
    // subText must exist in the layout even though the holder only ever hides it.
    target.subText = finder.findRequiredViewAsType(source, R.id.message_footer, "field 'subText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activityFeedItemLayout = null;
    target.headerText = null;
    target.subText = null;

    this.target = null;
  }
}
