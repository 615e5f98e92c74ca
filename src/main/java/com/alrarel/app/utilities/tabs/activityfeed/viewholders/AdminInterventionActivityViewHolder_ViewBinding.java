/*
 * Binds the three view fields of AdminInterventionActivityViewHolder by id from the source and
 * clears them again in unbind. Each lookup is required, so a layout missing one of these ids, or
 * holding a different view type there, fails at bind time.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AdminInterventionActivityViewHolder_ViewBinding<T extends AdminInterventionActivityViewHolder> implements Unbinder {
  protected T target;

  public AdminInterventionActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Field names in the messages identify which binding failed when a view is missing or of the
    // wrong type.
    target.activityFeedItemLayout = finder.findRequiredViewAsType(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'", ActivityFeedItemLayout.class);
    target.headerText = finder.findRequiredViewAsType(source, R.id.message_header, "field 'headerText'", TextView.class);
    target.subText = finder.findRequiredViewAsType(source, R.id.message_footer, "field 'subText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activityFeedItemLayout = null;
    target.headerText = null;
    target.subText = null;

    this.target = null;
  }
}
