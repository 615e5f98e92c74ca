/*
 * Lets ButterKnife bind a MessageActivityViewHolder: bind hands the target, finder and source to a
 * MessageActivityViewHolder_ViewBinding and returns that object as the Unbinder.
 */
package com.alrarel.app.utilities.tabs.activityfeed.viewholders;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class MessageActivityViewHolder_ViewBinder
    implements ViewBinder<MessageActivityViewHolder> {
  @Override public Unbinder bind(Finder finder, MessageActivityViewHolder target, Object source) {
    return new MessageActivityViewHolder_ViewBinding<>(target, finder, source);
  }
}
