/*
 * A search field that shows up to three matching contacts in a list placed inside a
 * caller-supplied LinearLayout. Every constructor calls init, which inflates and binds the field,
 * wrapper and spinner; setup must then run before typing or clearContacts, since it creates the
 * adapter. Each edit runs the filter, whose completion resizes the container to fit the results,
 * and reports the text to the listener; losing focus hides the list, and the keyboard's Done
 * action moves focus away and closes the keyboard.
 */
package com.alrarel.app.customviews.contactselector;

import android.content.Context;
import android.graphics.PorterDuff;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.AddressBookManager;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectorView extends RelativeLayout {

  private Context context;
  @BindView(R.id.search_contacts) ContactSelectorEditText searchContact;
  @BindView(R.id.search_contacts_wrapper) View searchContactWrapper;
  @BindView(R.id.loading_spinner) ProgressBar loadingSpinner;
  private RecyclerView.Adapter adapter;

  public ContactSelectorView(Context context) {
    super(context);
    init(context);
  }

  public ContactSelectorView(Context context, AttributeSet attributeSet) {
    super(context, attributeSet);
    init(context);
  }

  public ContactSelectorView(Context context, AttributeSet attributeSet, int defStyle) {
    super(context, attributeSet, defStyle);
    init(context);
  }

  /**
   * Core initializer to setup the view
   */
  public void init(Context context) {
    this.context = context;
    View view = inflate(context, R.layout.template_contact_selector, this);
    ButterKnife.bind(this, view);
    loadingSpinner.setVisibility(View.GONE);

    // SRC_IN replaces the background's colors with red while keeping its shape.
    searchContact.getBackground().setColorFilter(context.getResources().getColor(R.color.alrarel_red),
            PorterDuff.Mode.SRC_IN);
    searchContact.setHintTextColor(context.getResources().getColor(R.color.hint_text));
  }

  /**
   * Setup the ContactSelectorView to render a list or recycleView containing contacts
   */
  public void setup(ContactSelectorAdapter.ContactSelectListener contactSelectListener,
                    LinearLayout contactCandidatesWrapper, AddressBookManager mAddressBook,
                    AlraRelApplication alraRelApplication) {

    List<Contact> contacts = new ArrayList<>();
    // Without a cached address book the list stays empty, so searches find nothing.
    if (mAddressBook.isAddressBookCached()) {
      contacts = mAddressBook.getCachedAddressBookContacts();
    }
    // The adapter may sort its list in place, so it receives a copy.
    List<Contact> contactListCopy = new ArrayList<>(contacts);
    // Caps typed results at 3; an empty query yields no rows; no member labels, no exclusion,
    // single-select. The constructor itself still shows every contact until the first edit.
    this.adapter = new ContactSelectorAdapter(contactListCopy, searchContact, contactSelectListener, 3, false, false, false,
            false, alraRelApplication);

    RecyclerView recyclerView = new RecyclerView(context);
    RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(context);
    recyclerView.setLayoutManager(mLayoutManager);
    recyclerView.setAdapter(adapter);
    contactCandidatesWrapper.removeAllViews();
    contactCandidatesWrapper.addView(recyclerView);
    contactCandidatesWrapper.setVisibility(View.VISIBLE);

    // The select listener must also implement ImeBackListener, or this cast throws
    // ClassCastException.
    searchContact.setOnEditTextImeBackListener((ContactSelectorEditText.ImeBackListener)contactSelectListener);

    final Filter.FilterListener filterListener  = new Filter.FilterListener() {
      @Override public void onFilterComplete(int count) {
        // Sizes the container to the result count: 3 results with a 72px item height give 216px,
        // and 0 results give 0.
        contactCandidatesWrapper.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.contact_item_height)*count;
      }
    };

    searchContact.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override public void onFocusChange(View view, boolean b) {
        // Selecting all on focus lets the next keystroke replace the previous query.
        if (b) {
          ((EditText) view).selectAll();
        } else {
          contactCandidatesWrapper.setVisibility(View.GONE);
        }
      }
    });

    searchContact.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE) {
          // Moving focus to the wrapper takes it off the field, which triggers the focus listener
          // above and hides the list; returning false leaves default handling in place.
          searchContactWrapper.setFocusableInTouchMode(true);
          searchContactWrapper.requestFocus();
          InputMethodManager imm = (InputMethodManager) searchContact.getContext()
              .getSystemService(Context.INPUT_METHOD_SERVICE);
          imm.hideSoftInputFromWindow(searchContact.getWindowToken(), 0);
        }

        return false;
      }
    });

    searchContact.addTextChangedListener(new TextWatcher() {

      public void afterTextChanged(Editable s) {
      }

      public void beforeTextChanged(CharSequence s, int start, int count,
                                    int after) {
      }

      public void onTextChanged(CharSequence s, int start, int before,
                                int count) {
        String newText = searchContact.getText().toString();
        ((ContactSelectorAdapter) adapter).getFilter().filter(newText, filterListener);
        ((ContactSelectorAdapter) adapter).notifyTextChanged(newText);
        // Reshows the list after focus loss hid it.
        contactCandidatesWrapper.setVisibility(View.VISIBLE);
      }
    });
  }

  public void clearContacts(){
    ((ContactSelectorAdapter)adapter).setContacts(new ArrayList<Contact>());
  }

  public void clearSearchText(){
    searchContact.setText("");
  }

  public EditText getSearchContact(){
    return searchContact;
  }

  public void setTextFocusChange(View.OnFocusChangeListener onFocusChangeListener) {
    // Replaces the listener set in setup, so select-all and hiding on focus loss stop unless the
    // new one does them.
    searchContact.setOnFocusChangeListener(onFocusChangeListener);
  }
}
