/*
 * Gives ButterKnife a factory that binds the views of a CalendarDayDirectivesViewHolder.
 */
package com.alrarel.app.utilities.tabs.calendarinprogress;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CalendarInProgressAdapter$CalendarDayDirectivesViewHolder_ViewBinder
  implements ViewBinder<CalendarInProgressAdapter.CalendarDayDirectivesViewHolder>
{
  @Override
  public Unbinder bind(Finder finder, CalendarInProgressAdapter.CalendarDayDirectivesViewHolder target, Object source)
  {
    // The Unbinder returned is the binding itself, and its unbind clears every view field it set.
    return new CalendarInProgressAdapter$CalendarDayDirectivesViewHolder_ViewBinding<>(target, finder, source);
  }
}
