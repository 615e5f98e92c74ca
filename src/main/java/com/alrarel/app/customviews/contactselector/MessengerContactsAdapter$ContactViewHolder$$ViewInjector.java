package com.alrarel.app.customviews.contactselector;

import android.view.View;

import butterknife.ButterKnife;

import com.alrarel.app.R;

/**
 * Binds the holder's fields to views in the inflated layout. findRequiredView fails if an id is
 * missing from the layout, and each cast must match that view's widget type.
 */
public class MessengerContactsAdapter$ContactViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.customviews.contactselector.MessengerContactsAdapter.ContactViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.container = view;
    view = finder.findRequiredView(source, R.id.contact_name, "field 'contactName'");
    target.contactName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.profile_image, "field 'profileImage'");
    target.profileImage = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.select_messenger_contact, "field 'selectContact'");
    target.selectContact = (android.widget.CheckBox) view;
  }

  /**
   * Clears every bound field so the holder stops referencing its views.
   */
  public static void reset(com.alrarel.app.customviews.contactselector.MessengerContactsAdapter.ContactViewHolder target) {
    target.container = null;
    target.contactName = null;
    target.profileImage = null;
    target.selectContact = null;
  }
}
