/*
 * Binds the nine view fields of a contact row holder from the row's layout ids when constructed,
 * and clears them on unbind. Lookups go through the Finder with each field's name for the error
 * message; unbind nulls every field and then its own target, so a second call throws.
 */
package com.alrarel.app.customviews.contactselector;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class ContactViewHolderUnbinder<T extends ContactSelectorAdapter.ContactViewHolder> implements Unbinder {
  /**
   * Null once unbind has run; that is the state the guard checks.
   */
  protected T target;

  public ContactViewHolderUnbinder(T target, Finder finder, Object source) {
    this.target = target;

    // Required lookups fail if an id is absent, so the row layout must contain every one of these
    // views; container needs no type check because the field is a plain View.
    target.container = finder.findRequiredView(source, R.id.container, "field 'container'");
    target.contactName = finder.findRequiredViewAsType(source, R.id.contact_name, "field 'contactName'", TextView.class);
    target.contactContactInfo = finder.findRequiredViewAsType(source, R.id.contact_contact_info, "field 'contactContactInfo'", TextView.class);
    target.profileImage = finder.findRequiredViewAsType(source, R.id.profile_image, "field 'profileImage'", ImageView.class);
    target.alraRelIcon = finder.findRequiredViewAsType(source, R.id.alrarel_user_logo, "field 'alraRelIcon'", ImageView.class);
    target.addUser = finder.findRequiredViewAsType(source, R.id.alrarel_add_user, "field 'addUser'", TextView.class);
    target.invitePeople = finder.findRequiredViewAsType(source, R.id.invite_people, "field 'invitePeople'", TextView.class);
    target.alraRelContacts = finder.findRequiredViewAsType(source, R.id.people_on_alrarel, "field 'alraRelContacts'", TextView.class);
    target.selectContact = finder.findRequiredViewAsType(source, R.id.select_contact, "field 'selectContact'", CheckBox.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.container = null;
    target.contactName = null;
    target.contactContactInfo = null;
    target.profileImage = null;
    target.alraRelIcon = null;
    target.addUser = null;
    target.invitePeople = null;
    target.alraRelContacts = null;
    target.selectContact = null;

    // Drops the reference to the holder as well.
    this.target = null;
  }
}
