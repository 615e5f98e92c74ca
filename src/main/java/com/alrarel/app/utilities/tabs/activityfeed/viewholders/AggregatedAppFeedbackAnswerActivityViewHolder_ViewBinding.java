/*
 * Binds the seven view fields of AggregatedAppFeedbackAnswerActivityViewHolder by id from the
 * source and clears them in unbind. The three comment containers are bound as whole LinearLayouts;
 * the holder finds the comment text, image and initials views inside each one itself. Every lookup
 * is required, so a missing id or a different view type fails when the holder is built, not later
 * while it is being populated.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AggregatedAppFeedbackAnswerActivityViewHolder_ViewBinding<T extends AggregatedAppFeedbackAnswerActivityViewHolder> implements Unbinder {
  protected T target;

  public AggregatedAppFeedbackAnswerActivityViewHolder_ViewBinding(T target, Finder finder,
      Object source) {
    this.target = target;

    // The quoted field names label the failure message, so a layout error points at the exact
    // holder field that could not be bound.
    target.activityFeedItemLayout = finder.findRequiredViewAsType(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'", ActivityFeedItemLayout.class);
    target.messageHeader = finder.findRequiredViewAsType(source, R.id.message_header, "field 'messageHeader'", TextView.class);
    target.commentContainerOne = finder.findRequiredViewAsType(source, R.id.comment_container_1, "field 'commentContainerOne'", LinearLayout.class);
    target.commentContainerTwo = finder.findRequiredViewAsType(source, R.id.comment_container_2, "field 'commentContainerTwo'", LinearLayout.class);
    target.commentContainerThree = finder.findRequiredViewAsType(source, R.id.comment_container_3, "field 'commentContainerThree'", LinearLayout.class);
    target.tryThisAppButton = finder.findRequiredViewAsType(source, R.id.try_this_app_button, "field 'tryThisAppButton'", Button.class);
    target.earnText = finder.findRequiredViewAsType(source, R.id.offer_earn_text, "field 'earnText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Calling unbind twice throws, since the first call clears target; after it every bound field
    // of the holder is null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activityFeedItemLayout = null;
    target.messageHeader = null;
    target.commentContainerOne = null;
    target.commentContainerTwo = null;
    target.commentContainerThree = null;
    target.tryThisAppButton = null;
    target.earnText = null;

    this.target = null;
  }
}
