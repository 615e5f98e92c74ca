package com.alrarel.app.dialogs;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.AutoResizeTextView;

public class PrecreditDialog_ViewBinding<T extends PrecreditDialog> implements Unbinder {
  protected T target;

  public PrecreditDialog_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // Throws if the layout lacks this id or the view found is not an AutoResizeTextView.
    target.autoResizeTextView = finder.findRequiredViewAsType(source, R.id.currency_circle_text_precredit, "field 'autoResizeTextView'", AutoResizeTextView.class);
  }

  /**
   * Single use: calling unbind a second time throws IllegalStateException.
   */
  @Override public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.autoResizeTextView = null;

    this.target = null;
  }
}
