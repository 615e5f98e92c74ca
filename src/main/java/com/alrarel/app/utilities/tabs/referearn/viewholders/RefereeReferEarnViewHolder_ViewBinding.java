package com.alrarel.app.utilities.tabs.referearn.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class RefereeReferEarnViewHolder_ViewBinding<T extends com.alrarel.app.utilities.tabs.referearn.viewholders.RefereeReferEarnViewHolder> implements Unbinder {
  protected T target;

  /**
   * Binds the five referee-row views. Each is required, so a layout without one of these ids fails
   * at inject with the field name.
   */
  public RefereeReferEarnViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.refer_earn_phone_number, "field 'phoneNumberView'");
    target.phoneNumberView = (TextView) view;
    view = finder.findRequiredView(source, R.id.refer_earn_amount, "field 'amountView'");
    target.amountView = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_updated_icon_view, "field 'iconView'");
    target.iconView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.feed_image_simple, "field 'feedImageSimple'");
    target.feedImageSimple = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.feed_image_initials, "field 'feedImageInitials'");
    target.feedImageInitials = (TextView) view;
  }

  /**
   * Nulls every view reference set by inject.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.phoneNumberView = null;
    target.amountView = null;
    target.iconView = null;
    target.feedImageSimple = null;
    target.feedImageInitials = null;
    this.target = null;
  }
}
