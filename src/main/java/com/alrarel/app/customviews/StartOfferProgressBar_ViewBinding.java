package com.alrarel.app.customviews;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class StartOfferProgressBar_ViewBinding<T extends StartOfferProgressBar> implements Unbinder {
  protected T target;

  /**
   * Looks up every view at once. A missing id makes the required lookup throw, and the error
   * message names the field.
   */
  public StartOfferProgressBar_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.progressBarComplete = finder.findRequiredView(source, R.id.progress_bar_complete, "field 'progressBarComplete'");
    target.progressBarNotComplete = finder.findRequiredView(source, R.id.progress_bar_not_complete, "field 'progressBarNotComplete'");
    target.progressBarText = finder.findRequiredViewAsType(source, R.id.progress_bar_text, "field 'progressBarText'", TextView.class);
  }

  /**
   * May run only once. A second call throws because target was cleared by the first.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.progressBarComplete = null;
    target.progressBarNotComplete = null;
    target.progressBarText = null;

    this.target = null;
  }
}
