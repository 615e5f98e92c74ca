package com.alrarel.app.activities.layermessenger;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

// Generated code from Butter Knife. Do not modify!
public class GroupMessagingContactListActivity_ViewBinding<T extends com.alrarel.app.activities.layermessenger.GroupMessagingContactListActivity> implements Unbinder {
  protected T target;

  /**
   * activity_messaging_contact_list must contain messenger_contact_list and
   * progress_bar_messaging_contacts with these types, or findRequiredView fails.
   */
  public GroupMessagingContactListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.messenger_contact_list, "field 'messengerContactListView'");
    target.messengerContactListView = (com.alrarel.app.customviews.contactselector.MessengerContactListView) view;
    view = finder.findRequiredView(source, R.id.progress_bar_messaging_contacts, "field 'progressBar'");
    target.progressBar = (android.widget.ProgressBar) view;
  }

  /**
   * Clears both bound views on reset so the activity holds no view references.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.messengerContactListView = null;
    target.progressBar = null;
    this.target = null;
  }
}
