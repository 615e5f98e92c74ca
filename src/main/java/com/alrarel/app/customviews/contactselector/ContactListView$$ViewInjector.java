package com.alrarel.app.customviews.contactselector;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import butterknife.internal.Finder;

import com.alrarel.app.R;

/**
 * Binds ContactListView's own views (subclass injectors call it first) and clears them again.
 * Every view is required: a missing id throws at bind time.
 */
public class ContactListView$$ViewInjector {
  public static void inject(Finder finder, final ContactListView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.contact_search_wrapper, "field 'contactSearchWrapper'");
    target.contactSearchWrapper = view;
    view = finder.findRequiredView(source, R.id.contact_search_single, "field 'contactSearchSingle'");
    target.contactSearchSingle = (EditText) view;
    view = finder.findRequiredView(source, R.id.contact_search_multiple, "field 'contactSearchMultiple'");
    target.contactSearchMultiple = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.contact_list_container, "field 'contactCandidatesWrapper'");
    target.contactCandidatesWrapper = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.contact_list_permissions_error, "field 'missingPermissionsPrompt'");
    target.missingPermissionsPrompt = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.contact_list_permission_button, "field 'requestPermissionsButton'");
    target.requestPermissionsButton = (Button) view;
  }

  public static void reset(ContactListView target) {
    target.contactSearchWrapper = null;
    target.contactSearchSingle = null;
    target.contactSearchMultiple = null;
    target.contactCandidatesWrapper = null;
    target.missingPermissionsPrompt = null;
    target.requestPermissionsButton = null;
  }
}
