package com.alrarel.app.activities.layermessenger;

import android.view.View;

import butterknife.ButterKnife;

import com.alrarel.app.R;

// Generated code from Butter Knife. Do not modify!
public class GroupMessagingContactListActivity$$ViewInjector {
  /**
   * activity_messaging_contact_list must contain messenger_contact_list and
   * progress_bar_messaging_contacts with these types, or findRequiredView fails.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.layermessenger.GroupMessagingContactListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.messenger_contact_list, "field 'messengerContactListView'");
    target.messengerContactListView = (com.alrarel.app.customviews.contactselector.MessengerContactListView) view;
    view = finder.findRequiredView(source, R.id.progress_bar_messaging_contacts, "field 'progressBar'");
    target.progressBar = (android.widget.ProgressBar) view;
  }

  /**
   * Clears both bound views on reset so the activity holds no view references.
   */
  public static void reset(com.alrarel.app.activities.layermessenger.GroupMessagingContactListActivity target) {
    target.messengerContactListView = null;
    target.progressBar = null;
  }
}
