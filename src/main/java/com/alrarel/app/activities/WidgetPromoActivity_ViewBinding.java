package com.alrarel.app.activities;

import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class WidgetPromoActivity_ViewBinding<T extends com.alrarel.app.activities.WidgetPromoActivity> implements Unbinder {
  protected T target;

  /**
   * All four ids must exist in the inflated layout, or findRequiredView fails and names the field
   * in its error. Each cast must match the field's declared type.
   */
  public WidgetPromoActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.how_to_add_widget_title, "field 'addInstructionsHeadline'");
    target.addInstructionsHeadline = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.widget_promo_activity_wrapper, "field 'activityWrapper'");
    target.activityWrapper = (android.widget.ScrollView) view;
    view = finder.findRequiredView(source, R.id.widget_bullet_point_1, "field 'bulletOne'");
    target.bulletOne = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.widget_bullet_point_2, "field 'bulletTwo'");
    target.bulletTwo = (android.widget.TextView) view;
  }

  /**
   * Nulls every injected field so the activity no longer holds its views.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.addInstructionsHeadline = null;
    target.activityWrapper = null;
    target.bulletOne = null;
    target.bulletTwo = null;
    this.target = null;
  }
}
