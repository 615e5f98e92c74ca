/*
 * Connects each view field of AppFeedbackAskActivityViewHolder to its view in the item layout, and
 * clears them again. The constructor looks up all ten ids with findRequiredViewAsType, which fails
 * if a view is missing or of the wrong class. The quoted string names the field for that failure
 * message. unbind nulls every field and then the target, so it works only once.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.ActivityFeedItemLayout;

public class AppFeedbackAskActivityViewHolder_ViewBinding<T extends AppFeedbackAskActivityViewHolder> implements Unbinder {
  /**
   * Kept until unbind and set to null afterwards; that null is how a repeat unbind is detected.
   */
  protected T target;

  public AppFeedbackAskActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.activityFeedItemLayout = finder.findRequiredViewAsType(source, R.id.activity_feed_item_layout, "field 'activityFeedItemLayout'", ActivityFeedItemLayout.class);
    target.message = finder.findRequiredViewAsType(source, R.id.message, "field 'message'", TextView.class);
    target.subheader = finder.findRequiredViewAsType(source, R.id.message_subheader, "field 'subheader'", TextView.class);
    target.positiveButton = finder.findRequiredViewAsType(source, R.id.positive_button, "field 'positiveButton'", Button.class);
    target.negativeButton = finder.findRequiredViewAsType(source, R.id.negative_button, "field 'negativeButton'", Button.class);
    target.shareFeedbackContainer = finder.findRequiredViewAsType(source, R.id.ugc_feedback_container, "field 'shareFeedbackContainer'", LinearLayout.class);
    target.questionContainer = finder.findRequiredViewAsType(source, R.id.question_container, "field 'questionContainer'", RelativeLayout.class);
    // Must be an EditText because the holder reads its text and its window token.
    target.feedbackComment = finder.findRequiredViewAsType(source, R.id.feedback_comment, "field 'feedbackComment'", EditText.class);
    target.shareButton = finder.findRequiredViewAsType(source, R.id.share_feedback, "field 'shareButton'", Button.class);
    // Looked up as a TextView to match the field type; the holder only attaches a click listener
    // to it.
    target.noThanksButton = finder.findRequiredViewAsType(source, R.id.no_thanks, "field 'noThanksButton'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind finds the target already null and throws instead of clearing fields twice.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.activityFeedItemLayout = null;
    target.message = null;
    target.subheader = null;
    target.positiveButton = null;
    target.negativeButton = null;
    target.shareFeedbackContainer = null;
    target.questionContainer = null;
    target.feedbackComment = null;
    target.shareButton = null;
    target.noThanksButton = null;

    this.target = null;
  }
}
