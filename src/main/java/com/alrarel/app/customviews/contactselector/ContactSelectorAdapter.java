/*
 * Feeds a RecyclerView of contact rows and serves as both the Filterable and the filter's result
 * listener. The constructor wraps the given list in a ContactFilter and then passes it through
 * setContacts, the same path every filter result takes: contacts whose phone number the contacts
 * manager recognises are recorded as members by id, members are dropped when excludeAlrarelMembers
 * is set, and the rest is sorted. Binding fills each row from its contact, routes taps to the
 * select listener, and chooses the member icon, add label and section headers from the row and the
 * one above it.
 */
package com.alrarel.app.customviews.contactselector;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

/**
 * Shows contacts with alraRel members first, then by name. Filter results come back through
 * setContacts, which replaces the list shown.
 */
public class ContactSelectorAdapter extends RecyclerView.Adapter implements Filterable, ContactFilter.FilterResultListener {

  /**
   * Holds one row's views, bound by ButterKnife as it is built; the checkbox is exposed so the
   * listener can read or change it.
   */
  public static class ContactViewHolder extends RecyclerView.ViewHolder {
    @BindView(R.id.container)
    View container;
    @BindView(R.id.profile_image)
    ImageView profileImage;
    @BindView(R.id.contact_name)
    TextView contactName;
    @BindView(R.id.contact_contact_info)
    TextView contactContactInfo;
    @BindView(R.id.alrarel_user_logo)
    ImageView alraRelIcon;
    @BindView(R.id.alrarel_add_user)
    TextView addUser;
    @BindView(R.id.invite_people)
    TextView invitePeople;
    @BindView(R.id.people_on_alrarel)
    TextView alraRelContacts;
    @BindView(R.id.select_contact)
    CheckBox selectContact;

    public ContactViewHolder(View v) {
      super(v);
      ButterKnife.bind(this, v);
    }

    public CheckBox getSelectContact() {
      return selectContact;
    }
  }

  /**
   * selectContact fires on a row tap, checkContactStatus only for member rows in single-select
   * mode, and textChanged on each search edit.
   */
  public interface ContactSelectListener {
    void selectContact(EditText searchField, Contact contact, ContactViewHolder holder);

    void checkContactStatus(Contact contact, ContactViewHolder holder);

    void textChanged(String newText);
  }

  private ContactSelectListener listener;
  private AlraRelApplication app;
  Filter filter;
  private List<Contact> contacts = new ArrayList<>();
  /**
   * Only ever grows: setContacts adds ids and nothing here removes them. Every comparator from
   * contactComparator reads this same set.
   */
  private HashSet<String> alrarelMemberContactIds = new HashSet<>();
  private EditText searchField;
  private Boolean labelAlrarelMembers;
  private Boolean selectMultipleContacts;
  private Boolean excludeAlrarelMembers;

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindContactViewHolder((ContactViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return createContactViewHolder(parent, viewType);
  }

  public ContactSelectorAdapter(List<Contact> contacts, EditText searchField, ContactSelectListener contactSelectListener,
                                int maxSearchResult, Boolean showAllWhenNoFilter, Boolean labelAlrarelMembers,
                                Boolean excludeAlrarelMembers, Boolean selectMultipleContacts,
                                AlraRelApplication alraRelApplication) {
    this.app = alraRelApplication;
    // The filter keeps the caller's list object; when nothing is excluded setContacts sorts that
    // same object, so the filter later searches it in sorted order.
    filter = new ContactFilter(this, contacts, maxSearchResult, showAllWhenNoFilter);
    this.searchField = searchField;
    this.listener = contactSelectListener;
    this.labelAlrarelMembers = labelAlrarelMembers;
    this.selectMultipleContacts = selectMultipleContacts;
    this.excludeAlrarelMembers = excludeAlrarelMembers;
    // Must run after the fields above are set: setContacts reads app, and unboxes
    // excludeAlrarelMembers, which throws if it is null.
    setContacts(contacts);
  }

  public void refresh() {
    notifyDataSetChanged();
  }

  @Override
  public void setContacts(List<Contact> contacts) {
    // A null result is ignored, leaving the current rows unchanged.
    if (contacts != null) {
      for (Contact contact : contacts) {
        // Contacts with a blank number or a null id are never recorded, so they always sort and
        // render as non-members.
        if (!Strings.isBlank(contact.getPhoneNumber())
                && app.getAlraRelContactsManager().numberBelongsToAlrarelMember(contact.getPhoneNumber())
                && contact.getContactId() != null) {
          alrarelMemberContactIds.add(contact.getContactId());
        }
      }
      // Ids are collected before excluding and sorting, because both read alrarelMemberContactIds.
      // When nothing is excluded, the same list object is returned and sorted in place.
      List<Contact> contactList = excludeMembers(contacts);
      Collections.sort(contactList, contactComparator());
      this.contacts = contactList;
      refresh();
    }
  }

  private List<Contact> excludeMembers(List<Contact> contactList) {
    // Filtering builds a new list; otherwise the input list itself is returned.
    if (this.excludeAlrarelMembers) {
      List<Contact> newContactList = new ArrayList<>();
      for (Contact contact: contactList) {
        if (!isAlrarelMember(contact)) {
          newContactList.add(contact);
        }
      }
      contactList = newContactList;
    }
    return contactList;
  }

  public Comparator<Contact> contactComparator(){
    return new ContactComparator(alrarelMemberContactIds);
  }

  public ContactViewHolder createContactViewHolder(ViewGroup parent, int viewType) {
    View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.template_contact_item, parent, false);
    return new ContactViewHolder(v);
  }

  public void bindContactViewHolder(ContactViewHolder viewHolder, int position) {
      if (contacts != null) {
        Contact contact = contacts.get(position);
        bindContact(viewHolder, contact, position);
      }
  }

  @Override public int getItemCount() {
    return contacts == null ? 0 : contacts.size();
  }

  @Override
  public Filter getFilter() {
    return filter;
  }

  public Boolean isAlrarelMember(Contact contact) {
    return alrarelMemberContactIds.contains(contact.getContactId());
  }

  public void bindContact(final ContactViewHolder holder, final Contact contact, int position) {
    String profilePicUri = contact.getProfilePicUri();
    holder.contactName.setText(contact.getDisplayName());
    if (!Strings.isBlank(contact.getPhoneNumber())) {
      holder.contactContactInfo.setText(contact.getPhoneNumber());
    } else {
      holder.contactContactInfo.setText(contact.getEmailAddress());
    }

    if (!Strings.isBlank(profilePicUri)) {
      holder.profileImage.setImageURI(Uri.parse(profilePicUri));
    } else {
      holder.profileImage.setImageResource(R.drawable.ic_action_person);
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
      @Override public void onClick(View view) {
        listener.selectContact(searchField, contact, holder);
      }
    };

    holder.container.setOnClickListener(clickListener);


    // Rows are recycled, so the checkbox is cleared each time rather than keeping another
    // contact's state.
    holder.selectContact.setChecked(false);


    if (selectMultipleContacts) {
      holder.selectContact.setVisibility(View.VISIBLE);
      holder.addUser.setVisibility(View.GONE);
      holder.alraRelIcon.setVisibility(View.GONE);
    } else {
      if (isAlrarelMember(contact)) {
        holder.addUser.setVisibility(View.GONE);
        holder.alraRelIcon.setVisibility(View.VISIBLE);
        // Hands the member row to the listener, which may change the holder's views.
        listener.checkContactStatus(contact, holder);
      } else {
        if (labelAlrarelMembers) {
          holder.addUser.setVisibility(View.VISIBLE);
        }
        holder.alraRelIcon.setVisibility(View.GONE);
      }
    }

    // Both headers are hidden before bindMembershipLabel, so a recycled row never keeps one meant
    // for another position.
    holder.invitePeople.setVisibility(View.GONE);
    holder.alraRelContacts.setVisibility(View.GONE);

    bindMembershipLabel(contact, position, holder);
  }

  /**
   * Relies on the members-first sort. For [A member, B member, C non-member], the "on alraRel"
   * header goes on A and the invite header goes on C.
   */
  public void bindMembershipLabel(Contact contact, int position, ContactViewHolder holder) {
    if (labelAlrarelMembers) {
      boolean isMember = isAlrarelMember(contact);
      if (isMember && position == 0) {
        holder.alraRelContacts.setVisibility(View.VISIBLE);
      } else if (!isMember && (position == 0 || isAlrarelMember(contacts.get(position - 1))) && !excludeAlrarelMembers) {
        holder.invitePeople.setVisibility(View.VISIBLE);
      }
    }
  }

  /**
   * Forwards the search text to the listener; callers invoke it alongside each filter call.
   */
  public void notifyTextChanged(String newText){
    listener.textChanged(newText);
  }

}
