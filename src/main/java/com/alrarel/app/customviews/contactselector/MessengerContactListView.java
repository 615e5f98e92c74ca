/*
 * Multi-select contact picker for composing a message. Contacts chosen in the list become tags in
 * a flow layout and entries in the shared ContactsUIHelper, and a message composer stays shown
 * while at least one is selected. attachListener must come first: it stores the application and
 * listener, then either builds the list at once or shows a loading state and refreshes the
 * address-book cache on a worker thread. populateActivityUIElements fills a RecyclerView from the
 * cached contacts and wires the search box to the adapter's filter, the message box to the send
 * button's colors, and the send button to the listener.
 */
package com.alrarel.app.customviews.contactselector;

import android.app.Activity;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;

import com.google.common.base.Strings;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.ralvonix.ewallet.sdk.view.FlowLayout;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.ContactsUIHelper;

import java.util.List;

public class MessengerContactListView extends ContactListView
    implements MessengerContactsAdapter.ContactSelectListener {

  public static final String TAG = "MessengerContactListView";

  @BindView(R.id.contact_search_multiple_input)
  EditText contactSearchBox;
  @BindView(R.id.contact_search_multiple)
  View contactSearchMultiple;

  @BindView(R.id.selected_contacts)
  FlowLayout selectedContacts;
  @BindView(R.id.scroll_contacts)
  ScrollView scroll;

  @BindView(R.id.contact_list_composer)
  LinearLayout composer;
  @BindView(R.id.contact_list_message)
  EditText message;
  @BindView(R.id.contact_list_send)
  TextView sendButton;
  @BindView(R.id.contact_list_loading)
  View isLoading;
  @BindView(R.id.contact_list_wrapper)
  View contactListWrapper;

  private Activity activity;
  private AlraRelApplication alraRelApplication;
  private MessengerContactsAdapter messengerContactsAdapter;
  private MessageComposedListener messageComposedListener;
  /**
   * Taken from the address-book cache in populateActivityUIElements, not from the list passed to
   * attachListener.
   */
  private List<Contact> contactList;

  public MessengerContactListView(Context context) {
    super(context);
    init(context);
  }

  public MessengerContactListView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init(context);
  }

  public MessengerContactListView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init(context);
  }

  @Override
  public void selectContact(Contact contact, CheckBox contactCheckBox) {
    AlraRelApplication application = (AlraRelApplication) context.getApplicationContext();
    // The view's context must be an Activity for this cast and for the tag inflation below.
    Activity activity = (Activity) context;

    // Checked before adding, so a selection is refused once 25 are already held.
    if (application.getContactsUIHelper().numberSelected() >= ContactsUIHelper.MAX_PARTICIPANTS) {
      // Unchecks the box so it matches the refused selection.
      contactCheckBox.setChecked(false);
      application.getToastHelper().showMessageFromContext(application, application.getString(R.string.conversation_size_limit_reached, ContactsUIHelper.MAX_PARTICIPANTS), Toast.LENGTH_SHORT);
    } else {
      TextView tag = (TextView) activity.getLayoutInflater().inflate(R.layout.template_tag, null);
      application.getContactsUIHelper().add(contact.getContactId(), tag, contact);

      tag.setText(contact.getDisplayName());
      // Inserting one before the end keeps the flow layout's last child after every tag.
      selectedContacts.addView(tag, selectedContacts.getChildCount() - 1);

      composer.setVisibility(VISIBLE);
      // Scrolls to the bottom so the new tag is in view.
      scroll.fullScroll(ScrollView.FOCUS_DOWN);
    }
  }

  @Override
  public void unselectContact(Contact contact) {
    AlraRelApplication application = (AlraRelApplication) context.getApplicationContext();
    // Fetched while the helper still maps this contact to its tag.
    View tag = application.getContactsUIHelper().getView(contact.getContactId());
    selectedContacts.removeView(tag);
    application.getContactsUIHelper().remove(contact.getContactId());

    // Hides the composer once the last selection is removed.
    if (application.getContactsUIHelper().numberSelected() < 1) {
      composer.setVisibility(GONE);
    }
  }

  /**
   * Must run before populateActivityUIElements, which reads alraRelApplication and
   * messageComposedListener set here.
   */
  public void attachListener(final AlraRelApplication alraRelApplication, MessageComposedListener messageComposedListener, Activity activity,
      List<Contact> contactList) {
    this.messageComposedListener = messageComposedListener;
    this.alraRelApplication = alraRelApplication;
    this.activity = activity;

    // If contactList already cached, show the list
    if (contactList != null && contactList.size() > 0) {
      // The passed list only decides whether to show the list now; the contacts shown come from
      // the cache.
      populateActivityUIElements();
    }
    else {
      // Nothing here calls populateActivityUIElements after the refresh, so the list stays hidden
      // until a caller does.
      isLoading.setVisibility(VISIBLE);
      contactListWrapper.setVisibility(GONE);

      // Contacts not cached yet; refresh the cache in the background
      alraRelApplication.getThreadPoolManager().createWorkerTask("load_messaging_participants", new Runnable() {
        @Override
        public void run() {
          alraRelApplication.getAddressBookManager().refreshContactsCache(true);
        }
      });
    }
  }

  public void attachListenerForContactSearch(
      final MessengerContactsAdapter messengerContactsAdapter, final EditText contactSearchBox, final View contactCandidatesWrapper) {
    // Each completed filter run resizes the candidate list to fit its results: 3 matches with a 56
    // px item height give 168 px.
    final Filter.FilterListener filterListener = new Filter.FilterListener() {
      @Override
      public void onFilterComplete(int count) {
        contactCandidatesWrapper.getLayoutParams().height =
            count * getResources().getDimensionPixelSize(R.dimen.contact_item_height);
      }
    };

    contactSearchBox.addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Reads the whole box and refilters on every change; Android's Filter drops older requests
        // not yet run, so mostly the latest query's results land.
        String newText = contactSearchBox.getText().toString();
        messengerContactsAdapter.getFilter().filter(newText, filterListener);
      }

      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      }

      @Override
      public void afterTextChanged(Editable s) {
      }
    });
  }

  public void attachListenerForMessageUpdate(final EditText message, final TextView sendButton) {
    message.addTextChangedListener(new TextWatcher() {
      @Override
      public void beforeTextChanged(CharSequence s, int start, int count, int after) {

      }

      @Override
      public void onTextChanged(CharSequence s, int start, int before, int count) {

      }

      @Override
      public void afterTextChanged(Editable s) {
        // A non-empty message highlights the send button; an empty one restores the plain style.
        if (message.getText().length() > 0) {
          sendButton.setBackgroundColor(getResources().getColor(R.color.blue_banner));
          sendButton.setTextColor(getResources().getColor(R.color.white));
        }
        else {
          sendButton.setBackgroundColor(getResources().getColor(R.color.white));
          sendButton.setTextColor(getResources().getColor(R.color.faq_paragraph));
        }
      }
    });
  }

  public void attachListenerForSendButton(final TextView sendButton, final EditText message,
      final MessageComposedListener messageComposedListener) {
    sendButton.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        // Sends only non-empty text and only when a listener is set; the box is not cleared here.
        if (!Strings.isNullOrEmpty(message.getText().toString()) && messageComposedListener != null) {
          messageComposedListener.onMessageComposed(message.getText().toString());
        }
      }
    });
  }

  public interface MessageComposedListener {
    void onMessageComposed(String message);
  }

  public void populateActivityUIElements() {
    this.isLoading.setVisibility(GONE);
    this.contactListWrapper.setVisibility(VISIBLE);
    // Switches from the single-contact search to the multi-select search.
    this.contactSearchSingle.setVisibility(GONE);
    this.contactSearchMultiple.setVisibility(VISIBLE);

    this.contactList = alraRelApplication.getAddressBookManager().getCachedAddressBookContacts();
    this.messengerContactsAdapter = new MessengerContactsAdapter(contactList, this, alraRelApplication);
    this.messengerContactsAdapter.setContactList(contactList);

    RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(context);
    this.contactCandidatesWrapper.setLayoutManager(layoutManager);
    this.contactCandidatesWrapper.setAdapter(messengerContactsAdapter);

    // Wired after the adapter exists, since the search watcher filters through it.
    attachListenerForContactSearch(messengerContactsAdapter, contactSearchBox, contactCandidatesWrapper);
    attachListenerForMessageUpdate(message, sendButton);
    attachListenerForSendButton(sendButton, message, messageComposedListener);
  }

}
