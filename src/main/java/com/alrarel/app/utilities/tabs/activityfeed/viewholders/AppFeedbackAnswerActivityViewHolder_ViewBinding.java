/*
 * Binds the five views of the app-feedback row, including the try-app button and the earnings
 * text, to the holder's fields by id, and nulls them on unbind. The holder's layout must contain
 * all five ids, or construction fails.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AppFeedbackAnswerActivityViewHolder_ViewBinding<T extends AppFeedbackAnswerActivityViewHolder> implements Unbinder {
  protected T target;

  public AppFeedbackAnswerActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Each required lookup raises an error naming the field when the id is missing or belongs to
    // another view type.
    target.activityFeedItemLayout = finder.findRequiredViewAsType(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'", ActivityFeedItemLayout.class);
    target.messageHeader = finder.findRequiredViewAsType(source, R.id.message_header, "field 'messageHeader'", TextView.class);
    target.messageFooter = finder.findRequiredViewAsType(source, R.id.message_footer, "field 'messageFooter'", TextView.class);
    target.tryThisAppButton = finder.findRequiredViewAsType(source, R.id.try_this_app_button, "field 'tryThisAppButton'", Button.class);
    target.earnText = finder.findRequiredViewAsType(source, R.id.offer_earn_text, "field 'earnText'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // Bindings can be cleared only once; a repeat call throws because target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activityFeedItemLayout = null;
    target.messageHeader = null;
    target.messageFooter = null;
    target.tryThisAppButton = null;
    target.earnText = null;

    this.target = null;
  }
}
