package com.alrarel.app.dialogs;

import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

/**
 * Fills OptInConsentDialog's view fields from the source and clears them again on unbind. An instance can be
 * unbound only once.
 */
public class OptInConsentDialog_ViewBinding<T extends OptInConsentDialog> implements Unbinder {
  protected T target;

  public OptInConsentDialog_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.messageTextView = finder.findRequiredViewAsType(source, R.id.message, "field 'messageTextView'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.messageTextView = null;

    this.target = null;
  }
}
