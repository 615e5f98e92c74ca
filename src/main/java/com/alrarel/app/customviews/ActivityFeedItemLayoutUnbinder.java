/*
 * Binds each annotated view field of an ActivityFeedItemLayout to the view with the matching id
 * inside source, and later clears them. The constructor does the binding; unbind undoes it. After
 * unbind, feedContentView is null again, so the layout's addView goes back to adding children
 * directly.
 */
package com.alrarel.app.customviews;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityFeedItemLayoutUnbinder<T extends ActivityFeedItemLayout> implements Unbinder {
  protected T target;

  /**
   * Each lookup requires its view to exist and, for the typed lookups, to have the stated class;
   * the quoted field name is the text used when a lookup fails.
   */
  public ActivityFeedItemLayoutUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    target.feedImageWrapperSimple = finder.findRequiredView(source, R.id.feed_image_wrapper, "field 'feedImageWrapperSimple'");
    target.feedImageSimple = finder.findRequiredViewAsType(source, R.id.feed_image_simple, "field 'feedImageSimple'", CircleImageView.class);
    target.feedImageSquared = finder.findRequiredViewAsType(source, R.id.feed_image_squared, "field 'feedImageSquared'", ImageView.class);
    target.feedImageInitials = finder.findRequiredViewAsType(source, R.id.feed_image_initials, "field 'feedImageInitials'", TextView.class);
    target.feedImageInitialsCorner = finder.findRequiredViewAsType(source, R.id.feed_image_initials_corner, "field 'feedImageInitialsCorner'", TextView.class);
    target.feedImageCorner = finder.findRequiredViewAsType(source, R.id.feed_image_corner, "field 'feedImageCorner'", CircleImageView.class);
    target.ageTextView = finder.findRequiredViewAsType(source, R.id.age, "field 'ageTextView'", TextView.class);
    target.feedContentView = finder.findRequiredViewAsType(source, R.id.feed_content, "field 'feedContentView'", RelativeLayout.class);
    target.feedImageCornerSquared = finder.findRequiredViewAsType(source, R.id.feed_image_corner_squared, "field 'feedImageCornerSquared'", ImageView.class);
  }

  @Override public void unbind() {
    T target = this.target;
    // A second unbind call throws, because target is cleared at the end of the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.feedImageWrapperSimple = null;
    target.feedImageSimple = null;
    target.feedImageSquared = null;
    target.feedImageInitials = null;
    target.feedImageInitialsCorner = null;
    target.feedImageCorner = null;
    target.ageTextView = null;
    target.feedContentView = null;
    target.feedImageCornerSquared = null;

    // Dropping the reference also releases the layout, so this unbinder no longer keeps it alive.
    this.target = null;
  }
}
