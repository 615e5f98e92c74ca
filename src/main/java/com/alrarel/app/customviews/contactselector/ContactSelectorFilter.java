/*
 * Filters a contact list for a query in two ranked passes: names starting with the query come
 * first, then names containing it or phone numbers starting with its digits, all capped at
 * maxResultSize. With no query it returns every contact or none, depending on a flag. The results
 * go to the listener's setContactList.
 */
package com.alrarel.app.customviews.contactselector;

import android.widget.Filter;

import com.google.common.base.Strings;
import com.alrarel.app.model.Contact;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

public class ContactSelectorFilter extends Filter {

  private ContactFilterListener contactFilterListener;
  private List<Contact> contactList;
  private int maxResultSize;
  private Boolean showAllWhenNoFilter;

  public ContactSelectorFilter(ContactFilterListener contactFilterListener, List<Contact> contactList, int maxResultSize, Boolean showAllWhenNoFilter) {
    this.contactFilterListener = contactFilterListener;
    this.contactList = contactList;
    this.maxResultSize = maxResultSize;
    this.showAllWhenNoFilter = showAllWhenNoFilter;
  }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {
    FilterResults results = new FilterResults();
    // Insertion order keeps prefix matches ahead, and the set drops a contact the second pass
    // matches again, since both passes add the same list objects.
    LinkedHashSet<Contact> filteredContacts = new LinkedHashSet<>();

    if (constraint != null && constraint.length() != 0) {

      // Names starting with the query come first
      for (Contact contact : contactList) {
        // Checked before each add, so there are at most maxResultSize results; a size of 0 yields
        // none.
        if (filteredContacts.size() >= maxResultSize) {
          break;
        }

        String candidateDisplayName = contact.getDisplayName().toUpperCase();

        if (candidateDisplayName.startsWith(constraint.toString().toUpperCase())) {
          filteredContacts.add(contact);
        }
      }

      // Then names containing the query, or phone numbers starting with its digits
      for (Contact contact : contactList) {
        if (filteredContacts.size() >= maxResultSize) {
          break;
        }

        String candidateDisplayName = contact.getDisplayName().toUpperCase();
        // Digits only: "(555) 123-4567" becomes "5551234567", which the query "555-1" (digits
        // "5551") matches.
        String candidatePhoneNumber = contact.getPhoneNumber().replaceAll("[^\\d]", "");

        String constraintPhoneNumberSearch = constraint.toString().replaceAll("[^\\d]", "");

        if (candidateDisplayName.contains(constraint.toString().toUpperCase())) {
          filteredContacts.add(contact);
        }
        else if (!Strings.isNullOrEmpty(constraintPhoneNumberSearch)
            && candidatePhoneNumber.startsWith(constraintPhoneNumberSearch)) {
          filteredContacts.add(contact);
        }
      }
    } else {
      // Unboxed here, so a null flag throws; this branch ignores the size cap.
      if (showAllWhenNoFilter) {
        for (Contact contact : contactList) {
          filteredContacts.add(contact);
        }
      }
    }

    results.values = new ArrayList<>(filteredContacts);
    results.count = filteredContacts.size();
    return results;
  }

  @Override
  protected void publishResults(CharSequence constraint, FilterResults results) {
    contactFilterListener.setContactList((List<Contact>) results.values);
  }

  public interface ContactFilterListener {
    void setContactList(List<Contact> contactList);
    void onDataSetChanged();
  }

}
