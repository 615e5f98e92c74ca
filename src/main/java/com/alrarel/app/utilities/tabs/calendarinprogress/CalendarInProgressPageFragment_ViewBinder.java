/*
 * Lets ButterKnife bind the calendar in-progress page by creating its view binding, which fills
 * the fragment's annotated view fields from the given source.
 */
package com.alrarel.app.utilities.tabs.calendarinprogress;

import butterknife.Unbinder;
import butterknife.internal.Finder;
import butterknife.internal.ViewBinder;

public final class CalendarInProgressPageFragment_ViewBinder implements ViewBinder<CalendarInProgressPageFragment> {
  @Override public Unbinder bind(Finder finder, CalendarInProgressPageFragment target, Object source) {
    return new CalendarInProgressPageFragment_ViewBinding<>(target, finder, source);
  }
}
