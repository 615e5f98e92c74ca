package com.alrarel.app.customviews.contactselector;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

/**
 * Binds the holder's fields to views in the inflated layout. findRequiredView fails if an id is
 * missing from the layout, and each cast must match that view's widget type.
 */
public class MessengerContactsAdapter$ContactViewHolder_ViewBinding<T extends com.alrarel.app.customviews.contactselector.MessengerContactsAdapter.ContactViewHolder> implements Unbinder {
  protected T target;

  public MessengerContactsAdapter$ContactViewHolder_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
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
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.container = null;
    target.contactName = null;
    target.profileImage = null;
    target.selectContact = null;
    this.target = null;
  }
}
