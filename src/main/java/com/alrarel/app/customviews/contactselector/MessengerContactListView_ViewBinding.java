package com.alrarel.app.customviews.contactselector;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Finder;

import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.FlowLayout;

public class MessengerContactListView_ViewBinding<T extends com.alrarel.app.customviews.contactselector.MessengerContactListView> implements Unbinder {
  protected T target;

  /**
   * The parent ContactListView fields are bound first, so inherited views such as
   * contactSearchSingle and contactCandidatesWrapper are set before this class's own views. Each
   * findRequiredView throws if its id is absent from the inflated layout, and each cast must match
   * the declared field type.
   */
  public MessengerContactListView_ViewBinding(T target, Finder finder, Object source) {
    this.target = target;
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
  @Override
  public void unbind() {
    T target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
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
    this.target = null;
  }
}
