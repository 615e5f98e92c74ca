package com.alrarel.app.activities.layermessenger;

import android.view.View;

import butterknife.ButterKnife;

import com.alrarel.app.R;

// Generated code from Butter Knife. Do not modify!
public class ContactListActivity$$ViewInjector {
  /**
   * findRequiredView fails if an id is absent, so activity_contact_list must contain both
   * contact_search_box and progress_bar with these types.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.activities.layermessenger.ContactListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_search_box, "field 'contactSearchBox'");
    target.contactSearchBox = (com.alrarel.app.customviews.contactselector.ContactListView) view;
    view = finder.findRequiredView(source, R.id.progress_bar, "field 'progressBar'");
    target.progressBar = (android.widget.ProgressBar) view;
  }

  /**
   * Nulls the bound views so the activity keeps no view references after reset.
   */
  public static void reset(com.alrarel.app.activities.layermessenger.ContactListActivity target) {
    target.contactSearchBox = null;
    target.progressBar = null;
  }
}
