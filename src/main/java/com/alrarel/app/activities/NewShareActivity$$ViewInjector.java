package com.alrarel.app.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.alrarel.app.customviews.contactselector.ContactListView;

public class NewShareActivity$$ViewInjector {
  /**
   * findRequiredView fails instead of leaving a field null when an id is missing from the layout.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.NewShareActivity target, Object source) {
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
  public static void reset(com.alrarel.app.activities.NewShareActivity target) {
    target.contactSearchBox = null;
    target.sendInvites = null;
    target.shareDetailDescription = null;
    target.reactivationReferralDescription = null;
  }
}
