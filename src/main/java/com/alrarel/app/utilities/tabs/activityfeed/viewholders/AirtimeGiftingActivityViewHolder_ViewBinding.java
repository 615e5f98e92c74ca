/*
 * Looks up the airtime gift row's three views by id into the holder's fields and clears them on
 * unbind. The header and footer ids fill the fields named headerText and subText.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AirtimeGiftingActivityViewHolder_ViewBinding<T extends AirtimeGiftingActivityViewHolder> implements Unbinder {
  protected T target;

  public AirtimeGiftingActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each lookup fails if the view is absent or of another type, naming the field in the error.
    target.activityFeedItemLayout = finder.findRequiredViewAsType(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'", ActivityFeedItemLayout.class);
    target.headerText = finder.findRequiredViewAsType(source, R.id.message_header, "field 'headerText'", TextView.class);
    target.subText = finder.findRequiredViewAsType(source, R.id.message_footer, "field 'subText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Once target is cleared below, any later unbind throws here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activityFeedItemLayout = null;
    target.headerText = null;
    target.subText = null;

    this.target = null;
  }
}
