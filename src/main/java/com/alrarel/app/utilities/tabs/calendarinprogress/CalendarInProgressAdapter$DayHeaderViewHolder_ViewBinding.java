/*
 * Finds a day header's date text and wrapper by id and stores them on the holder, then nulls both
 * on unbind, which may run only once.
 */
package com.alrarel.app.utilities.tabs.calendarinprogress;

import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class CalendarInProgressAdapter$DayHeaderViewHolder_ViewBinding<T extends CalendarInProgressAdapter.DayHeaderViewHolder>
  implements Unbinder
{
  protected T target;

  public CalendarInProgressAdapter$DayHeaderViewHolder_ViewBinding(T target, Finder finder, Object source)
  {
    this.target = target;
    // Both lookups are required, so a layout that lacks either id makes the finder throw.
    target.dateText = finder.findRequiredViewAsType(source, R.id.date_text, "field 'dateText'", TextView.class);
    target.wrapper = finder.findRequiredViewAsType(source, R.id.calendar_header_wrapper, "field 'wrapper'", RelativeLayout.class);
  }

  @Override
  public void unbind()
  {
    T target = this.target;
    // Reached on a repeated unbind, since target is nulled below.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    target.dateText = null;
    target.wrapper = null;
    this.target = null;
  }
}
