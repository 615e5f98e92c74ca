package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

/**
 * Fills MessageActivityViewHolder's view fields from the source and clears them again on unbind. An instance can be
 * unbound only once.
 */
public class MessageActivityViewHolder_ViewBinding<T extends MessageActivityViewHolder> implements Unbinder {
  protected T target;

  public MessageActivityViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.wrapper = finder.findRequiredViewAsType(source, R.id.wrapper, "field 'wrapper'", RelativeLayout.class);
    target.messageText = finder.findRequiredViewAsType(source, R.id.message, "field 'messageText'", TextView.class);
    target.button = finder.findRequiredViewAsType(source, R.id.button, "field 'button'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.wrapper = null;
    target.messageText = null;
    target.button = null;

    this.target = null;
  }
}
