/*
 * Binds the contact list widget's child views into its fields and clears them again. The
 * constructor looks up six required views in the given source by resource ID, assigning each to a
 * field of the target, with five cast to their widget types. unbind nulls those same six fields
 * and then drops the target, so each binding can be unbound only once.
 */
package com.alrarel.app.customviews.contactselector;

import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class ContactListView_ViewBinding<T extends ContactListView> implements Unbinder {
  protected T target;

  public ContactListView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    // The wrapper is taken as a plain view with no type check, unlike the other five fields; the
    // quoted description names the field if the lookup fails.
    target.contactSearchWrapper = finder.findRequiredView(source, R.id.contact_search_wrapper, "field 'contactSearchWrapper'");
    target.contactSearchSingle = finder.findRequiredViewAsType(source, R.id.contact_search_single, "field 'contactSearchSingle'", EditText.class);
    target.contactSearchMultiple = finder.findRequiredViewAsType(source, R.id.contact_search_multiple, "field 'contactSearchMultiple'", LinearLayout.class);
    target.contactCandidatesWrapper = finder.findRequiredViewAsType(source, R.id.contact_list_container, "field 'contactCandidatesWrapper'", RecyclerView.class);
    target.missingPermissionsPrompt = finder.findRequiredViewAsType(source, R.id.contact_list_permissions_error, "field 'missingPermissionsPrompt'", LinearLayout.class);
    target.requestPermissionsButton = finder.findRequiredViewAsType(source, R.id.contact_list_permission_button, "field 'requestPermissionsButton'", Button.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    // A second call throws here, because the first call ends by setting target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.contactSearchWrapper = null;
    target.contactSearchSingle = null;
    target.contactSearchMultiple = null;
    target.contactCandidatesWrapper = null;
    target.missingPermissionsPrompt = null;
    target.requestPermissionsButton = null;

    this.target = null;
  }
}
