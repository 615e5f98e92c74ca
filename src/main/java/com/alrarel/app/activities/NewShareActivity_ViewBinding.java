package com.alrarel.app.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.alrarel.app.customviews.contactselector.ContactListView;

public class NewShareActivity_ViewBinding<T extends com.alrarel.app.activities.NewShareActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredView fails instead of leaving a field null when an id is missing from the layout.
   */
  public NewShareActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.contact_search_box, "field 'contactSearchBox'");
    target.contactSearchBox = (ContactListView) view;
    view = finder.findRequiredView(source, R.id.share_send_invites, "field 'sendInvites'");
    target.sendInvites = (TextView) view;
    view = finder.findRequiredView(source, R.id.share_activity_detail_description, "field 'shareDetailDescription'");
    target.shareDetailDescription = (TextView) view;
    view = finder.findRequiredView(source, R.id.reactivation_referral_description, "field 'reactivationReferralDescription'");
    target.reactivationReferralDescription = (TextView) view;
  }

  /**
   * Clears the bindings so the activity no longer holds its views.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.contactSearchBox = null;
    target.sendInvites = null;
    target.shareDetailDescription = null;
    target.reactivationReferralDescription = null;
    this.target = null;
  }
}
