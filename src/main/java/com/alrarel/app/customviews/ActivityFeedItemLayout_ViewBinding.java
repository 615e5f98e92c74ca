/*
 * Binds the nine views of an activity feed item into an ActivityFeedItemLayout and releases them.
 * The constructor resolves every id in source through the Finder and writes the view into the
 * matching layout field. unbind nulls those fields and then the stored target, so calling it twice
 * throws IllegalStateException.
 */
package com.alrarel.app.customviews;

import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ActivityFeedItemLayout_ViewBinding<T extends ActivityFeedItemLayout> implements Unbinder {
  /**
   * Layout being bound; null after unbind.
   */
  protected T target;

  public ActivityFeedItemLayout_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The image wrapper is the only untyped lookup here and arrives as a plain View. The rest are
    // checked against the given class, and a missing id halts binding with an error naming the
    // quoted field.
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

  @Override
  public void unbind() {
    T target = this.target;
    // A second unbind reaches this with target already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    // Each field set in the constructor is reset here so the layout drops its view references.
    target.feedImageWrapperSimple = null;
    target.feedImageSimple = null;
    target.feedImageSquared = null;
    target.feedImageInitials = null;
    target.feedImageInitialsCorner = null;
    target.feedImageCorner = null;
    target.ageTextView = null;
    target.feedContentView = null;
    target.feedImageCornerSquared = null;

    this.target = null;
  }
}
