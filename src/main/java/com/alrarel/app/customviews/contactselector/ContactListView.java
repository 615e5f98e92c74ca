/*
 * A container view that lists the app's cached address-book contacts under a single search field,
 * with a permissions prompt whose visibility callers set. Its children are bound either by init,
 * which inflates the list layout into it, or by onFinishInflate when they are declared inside it
 * in XML. attachListener must run after one of these, because it uses the bound search field and
 * list; from then on each edit is filtered through the adapter, whose results replace the shown
 * rows, and the text is passed to the select listener.
 */
package com.alrarel.app.customviews.contactselector;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.model.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactListView extends RelativeLayout {

  @BindView(R.id.contact_search_wrapper) View contactSearchWrapper;
  @BindView(R.id.contact_search_single) EditText contactSearchSingle;
  @BindView(R.id.contact_search_multiple) LinearLayout contactSearchMultiple;
  @BindView(R.id.contact_list_container) RecyclerView contactCandidatesWrapper;
  @BindView(R.id.contact_list_permissions_error) LinearLayout missingPermissionsPrompt;
  @BindView(R.id.contact_list_permission_button) Button requestPermissionsButton;

  public void setMissingPermissionsPrompt(int visibility) {
    this.missingPermissionsPrompt.setVisibility(visibility);
  }

  protected ContactListView() {
    super(null);
  }

  /**
   * Set only by init; null when the view is bound through onFinishInflate instead.
   */
  protected Context context;
  private ContactSelectorAdapter adapter;

  public ContactListView(Context context) {
    super(context);
  }

  public ContactListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public ContactListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Declared in a layout with its search fields and list inside it, it binds those children.
   */
  @Override
  protected void onFinishInflate() {
    super.onFinishInflate();
    // Skips binding when init already bound the fields, and when no list container child exists,
    // so a view without these children is left unbound.
    if (contactCandidatesWrapper == null && findViewById(R.id.contact_list_container) != null) {
      ButterKnife.bind(this);
    }
  }

  /**
   * Inflates the list's layout into this view and binds its views; subclasses call it from their
   * constructors.
   */
  public void init(Context context) {
    this.context = context;
    View view = inflate(context, R.layout.template_contact_list, this);
    ButterKnife.bind(this, view);
  }

  /**
   * Lists the cached address book under the single search field, filtered as the member types;
   * the flags are those of ContactSelectorAdapter.
   */
  public void attachListener(ContactSelectorAdapter.ContactSelectListener listener, boolean showAllWhenNoFilter,
                             boolean labelAlrarelMembers, boolean excludeAlrarelMembers, boolean selectMultipleContacts,
                             AlraRelApplication alraRelApplication) {
    // The adapter may sort the list it receives in place, so it gets a copy rather than the list
    // returned by the address-book manager.
    List<Contact> contacts = new ArrayList<>(alraRelApplication.getAddressBookManager().getCachedAddressBookContacts());
    // Integer.MAX_VALUE removes the cap on typed-search results.
    adapter = new ContactSelectorAdapter(contacts, contactSearchSingle, listener, Integer.MAX_VALUE, showAllWhenNoFilter,
        labelAlrarelMembers, excludeAlrarelMembers, selectMultipleContacts, alraRelApplication);
    contactCandidatesWrapper.setLayoutManager(new LinearLayoutManager(getContext()));
    contactCandidatesWrapper.setAdapter(adapter);
    contactSearchSingle.setVisibility(VISIBLE);
    contactSearchSingle.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        String text = s.toString();
        adapter.getFilter().filter(text);
        adapter.notifyTextChanged(text);
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
    // The adapter constructor already shows every contact; this re-runs the empty query so the
    // full list also arrives through the filter. When the flag is false, the full list stays until
    // the first edit, and a cleared field then shows nothing.
    if (showAllWhenNoFilter) {
      adapter.getFilter().filter("");
    }
  }
}
