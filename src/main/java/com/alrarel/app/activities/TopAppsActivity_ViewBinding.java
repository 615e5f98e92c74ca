package com.alrarel.app.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class TopAppsActivity_ViewBinding<T extends com.alrarel.app.activities.TopAppsActivity> implements Unbinder {
  protected T target;

  /**
   * All three ids must exist in the layout, or findRequiredView fails and names the field. The two
   * wrappers are plain Views, so they need no cast.
   */
  public TopAppsActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.your_top_apps_container, "field 'topAppsContainer'");
    target.topAppsContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.info_text_wrapper, "field 'infoTextWrapper'");
    target.infoTextWrapper = view;
    view = finder.findRequiredView(source, R.id.progress_bar_wrapper, "field 'progressBarWrapper'");
    target.progressBarWrapper = view;
  }

  /**
   * Nulls the fields so the activity stops referencing its views.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.topAppsContainer = null;
    target.infoTextWrapper = null;
    target.progressBarWrapper = null;
    this.target = null;
  }
}
