package com.alrarel.app.customviews.contactselector;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.FlowLayout;

public class MessengerContactListView$$ViewInjector {
  /**
   * The parent ContactListView fields are bound first, so inherited views such as
   * contactSearchSingle and contactCandidatesWrapper are set before this class's own views. Each
   * findRequiredView throws if its id is absent from the inflated layout, and each cast must match
   * the declared field type.
   */
  public static void inject(ButterKnife.Finder finder, final com.alrarel.app.customviews.contactselector.MessengerContactListView target, Object source) {
    View view;
    com.alrarel.app.customviews.contactselector.ContactListView$$ViewInjector.inject(finder, target, source);
    view = finder.findRequiredView(source, R.id.contact_search_multiple_input, "field 'contactSearchBox'");
    target.contactSearchBox = (EditText) view;
    view = finder.findRequiredView(source, R.id.contact_search_multiple, "field 'contactSearchMultiple'");
    target.contactSearchMultiple = view;
    view = finder.findRequiredView(source, R.id.selected_contacts, "field 'selectedContacts'");
    target.selectedContacts = (FlowLayout) view;
    view = finder.findRequiredView(source, R.id.scroll_contacts, "field 'scroll'");
    target.scroll = (ScrollView) view;
    view = finder.findRequiredView(source, R.id.contact_list_composer, "field 'composer'");
    target.composer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.contact_list_message, "field 'message'");
    target.message = (EditText) view;
    view = finder.findRequiredView(source, R.id.contact_list_send, "field 'sendButton'");
    target.sendButton = (TextView) view;
    view = finder.findRequiredView(source, R.id.contact_list_loading, "field 'isLoading'");
    target.isLoading = view;
    view = finder.findRequiredView(source, R.id.contact_list_wrapper, "field 'contactListWrapper'");
    target.contactListWrapper = view;
  }

  /**
   * Resets the parent fields first, then nulls every view field bound above. After this call, none
   * of the views may be touched until inject runs again.
   */
  public static void reset(com.alrarel.app.customviews.contactselector.MessengerContactListView target) {
    com.alrarel.app.customviews.contactselector.ContactListView$$ViewInjector.reset(target);
    target.contactSearchBox = null;
    target.contactSearchMultiple = null;
    target.selectedContacts = null;
    target.scroll = null;
    target.composer = null;
    target.message = null;
    target.sendButton = null;
    target.isLoading = null;
    target.contactListWrapper = null;
  }
}
