/*
 * Binds the contact selector's search wrapper, search field and loading spinner into the target's
 * fields by resource ID, and unbind nulls them again. unbind clears the target reference last, so
 * calling it twice throws.
 */
package com.alrarel.app.customviews.contactselector;

import android.widget.ProgressBar;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

public class ContactSelectorView_ViewBinding<T extends ContactSelectorView> implements Unbinder {
  protected T target;

  public ContactSelectorView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;

    target.searchContactWrapper = finder.findRequiredView(source, R.id.search_contacts_wrapper, "field 'searchContactWrapper'");
    // The search field is cast to the app's own ContactSelectorEditText type rather than a plain
    // EditText.
    target.searchContact = finder.findRequiredViewAsType(source, R.id.search_contacts, "field 'searchContact'", ContactSelectorEditText.class);
    target.loadingSpinner = finder.findRequiredViewAsType(source, R.id.loading_spinner, "field 'loadingSpinner'", ProgressBar.class);
  }

  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");

    target.searchContactWrapper = null;
    target.searchContact = null;
    target.loadingSpinner = null;

    this.target = null;
  }
}
