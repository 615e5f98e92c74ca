/*
 * Gives ButterKnife a factory that binds the date text and wrapper views of a DayHeaderViewHolder.
 */
package com.alrarel.app.utilities.tabs.calendarinprogress;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CalendarInProgressAdapter$DayHeaderViewHolder_ViewBinder
  implements ViewBinder<CalendarInProgressAdapter.DayHeaderViewHolder>
{
  @Override
  public Unbinder bind(Finder finder, CalendarInProgressAdapter.DayHeaderViewHolder target, Object source)
  {
    // The binding returned also serves as the Unbinder for those two fields.
    return new CalendarInProgressAdapter$DayHeaderViewHolder_ViewBinding<>(target, finder, source);
  }
}
