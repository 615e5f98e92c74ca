package com.alrarel.app.activities;

import android.view.View;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.alrarel.app.R;

public class TopAppsActivity$$ViewInjector {
  /**
   * All three ids must exist in the layout, or findRequiredView fails and names the field. The two
   * wrappers are plain Views, so they need no cast.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.TopAppsActivity target, Object source) {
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
  public static void reset(com.alrarel.app.activities.TopAppsActivity target) {
    target.topAppsContainer = null;
    target.infoTextWrapper = null;
    target.progressBarWrapper = null;
  }
}
