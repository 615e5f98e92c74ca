/*
 * Binds the three StartOfferProgressBar views: inject looks each id up as a required view in
 * source and stores it on the target, casting the text view to TextView, and reset sets the same
 * three fields back to null.
 */
package com.alrarel.app.customviews;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;

public class StartOfferProgressBar$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.customviews.StartOfferProgressBar target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.progress_bar_complete, "field 'progressBarComplete'");
    target.progressBarComplete = view;
    view = finder.findRequiredView(source, R.id.progress_bar_not_complete, "field 'progressBarNotComplete'");
    target.progressBarNotComplete = view;
    view = finder.findRequiredView(source, R.id.progress_bar_text, "field 'progressBarText'");
    target.progressBarText = (TextView) view;
  }

  /**
   * Undoes inject, so the target no longer holds any of the three views.
   */
  public static void reset(com.alrarel.app.customviews.StartOfferProgressBar target) {
    target.progressBarComplete = null;
    target.progressBarNotComplete = null;
    target.progressBarText = null;
  }
}
