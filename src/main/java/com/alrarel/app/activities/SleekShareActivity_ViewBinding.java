/*
 * Fills the five @BindView fields of a SleekShareActivity from the view hierarchy in source, and
 * clears them in unbind. Each lookup requires the id to exist and the view to match the given
 * class, otherwise the Finder fails and names the quoted field. unbind nulls the fields and then
 * its own target, so calling it twice throws IllegalStateException. A field added in the activity
 * needs a matching line in both methods.
 */
package com.alrarel.app.activities;

import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class SleekShareActivity_ViewBinding<T extends SleekShareActivity> implements Unbinder {
  protected T target;

  public SleekShareActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.shareLinkDisplay = finder.findRequiredViewAsType(source, R.id.share_link_display, "field 'shareLinkDisplay'", TextView.class);
    target.referralHistoryOverview = finder.findRequiredViewAsType(source, R.id.referral_history_overview, "field 'referralHistoryOverview'", TableLayout.class);
    target.shareDescriptionDisclaimerWrapper = finder.findRequiredViewAsType(source, R.id.share_description_disclaimer_wrapper, "field 'shareDescriptionDisclaimerWrapper'", LinearLayout.class);
    target.shareActivityDescription = finder.findRequiredViewAsType(source, R.id.share_activity_description, "field 'shareActivityDescription'", TextView.class);
    target.shareActivityDisclaimer = finder.findRequiredViewAsType(source, R.id.share_activity_disclaimer, "field 'shareActivityDisclaimer'", TextView.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.shareLinkDisplay = null;
    target.referralHistoryOverview = null;
    target.shareDescriptionDisclaimerWrapper = null;
    target.shareActivityDescription = null;
    target.shareActivityDisclaimer = null;

    this.target = null;
  }
}
