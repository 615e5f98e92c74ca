/*
 * Looks up each view of an offer action card by id in the source and stores it in the matching
 * field of a CalendarDayDirectivesViewHolder, then clears those same fields on unbind. The binding
 * keeps the holder as its target between the two calls. Unbind may run only once per binding.
 */
package com.alrarel.app.utilities.tabs.calendarinprogress;

import android.support.v7.widget.CardView;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class CalendarInProgressAdapter$CalendarDayDirectivesViewHolder_ViewBinding<T extends CalendarInProgressAdapter.CalendarDayDirectivesViewHolder>
  implements Unbinder
{
  /**
   * Set in the constructor and nulled at the end of unbind; a null value marks the binding as
   * already cleared.
   */
  protected T target;

  /**
   * Every lookup is required. If an id is absent from the source, or its view is not of the stated
   * class, the finder throws and binding stops, with the quoted field name in the message.
   */
  public CalendarInProgressAdapter$CalendarDayDirectivesViewHolder_ViewBinding(T target, Finder finder, Object source)
  {
    this.target = target;
    target.card = finder.findRequiredViewAsType(source, R.id.card_view, "field 'card'", CardView.class);
    target.logoView = finder.findRequiredViewAsType(source, R.id.logo_view, "field 'logoView'", ImageView.class);
    target.smallLogoView = finder.findRequiredViewAsType(source, R.id.small_logo_view, "field 'smallLogoView'", ImageView.class);
    target.directiveText = finder.findRequiredViewAsType(source, R.id.directive_text, "field 'directiveText'", TextView.class);
    target.timerText = finder.findRequiredViewAsType(source, R.id.timer_text, "field 'timerText'", TextView.class);
    target.button = finder.findRequiredViewAsType(source, R.id.button, "field 'button'", TextView.class);
    target.completeButton = finder.findRequiredViewAsType(source, R.id.complete_button, "field 'completeButton'", TextView.class);
    target.checkmark = finder.findRequiredViewAsType(source, R.id.checkmark, "field 'checkmark'", ViewGroup.class);
    // The field verifyingProgress is filled from the confirming_button id, so the field name and
    // the layout id differ here.
    target.verifyingProgress = finder.findRequiredViewAsType(source, R.id.confirming_button, "field 'verifyingProgress'", ViewGroup.class);
    target.progressBar = finder.findRequiredViewAsType(source, R.id.progress_bar_calendar, "field 'progressBar'", ProgressBar.class);
    target.dismissButton = finder.findRequiredViewAsType(source, R.id.dismiss_button, "field 'dismissButton'", RelativeLayout.class);
    target.contentContainer = finder.findRequiredViewAsType(source, R.id.content_container, "field 'contentContainer'", RelativeLayout.class);
    target.inProgressItem = finder.findRequiredViewAsType(source, R.id.in_progress_item, "field 'inProgressItem'", RelativeLayout.class);
    target.viewSwitcher = finder.findRequiredViewAsType(source, R.id.view_switcher, "field 'viewSwitcher'", ViewSwitcher.class);
    target.animatedCompleteDirective = finder.findRequiredViewAsType(source, R.id.animated_complete_directive, "field 'animatedCompleteDirective'", TextView.class);
    target.animatedCompleteButton = finder.findRequiredViewAsType(source, R.id.animated_complete_button, "field 'animatedCompleteButton'", TextView.class);
    target.dismissImage = finder.findRequiredViewAsType(source, R.id.dismiss_image, "field 'dismissImage'", ImageView.class);
    target.alertIndicator = finder.findRequiredViewAsType(source, R.id.alert_indicator, "field 'alertIndicator'", ImageView.class);
  }

  @Override
  public void unbind()
  {
    T target = this.target;
    // A second unbind on the same binding ends up here, because the last step below sets target to
    // null.
    if (target == null)
      throw new IllegalStateException("Bindings already cleared.");
    // After these assignments, any use of these fields on the holder finds null, so unbind belongs
    // after the holder is done with its views.
    target.card = null;
    target.logoView = null;
    target.smallLogoView = null;
    target.directiveText = null;
    target.timerText = null;
    target.button = null;
    target.completeButton = null;
    target.checkmark = null;
    target.verifyingProgress = null;
    target.progressBar = null;
    target.dismissButton = null;
    target.contentContainer = null;
    target.inProgressItem = null;
    target.viewSwitcher = null;
    target.animatedCompleteDirective = null;
    target.animatedCompleteButton = null;
    target.dismissImage = null;
    target.alertIndicator = null;
    // Cleared last, so the fields above are reached through the local copy.
    this.target = null;
  }
}
