package com.alrarel.app.activities.layermessenger;

import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;

// Generated code from Butter Knife. Do not modify!
public class ContactListActivity_ViewBinding<T extends com.alrarel.app.activities.layermessenger.ContactListActivity> implements Unbinder {
  protected T target;

  /**
   * findRequiredView fails if an id is absent, so activity_contact_list must contain both
   * contact_search_box and progress_bar with these types.
   */
  public ContactListActivity_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
    View view;
    view = finder.findRequiredView(source, R.id.contact_search_box, "field 'contactSearchBox'");
    target.contactSearchBox = (com.alrarel.app.customviews.contactselector.ContactListView) view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = (android.widget.ProgressBar) view;
  }

  /**
   * Nulls the bound views so the activity keeps no view references after reset.
   */
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target.contactSearchBox = null;
    target.progressBar = null;
    this.target = null;
  }
}
