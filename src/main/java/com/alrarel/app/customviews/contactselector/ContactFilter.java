/*
 * Filters a fixed contact list against typed text and passes the matches to a listener. An empty
 * or null query yields every contact or none, depending on showAllWhenNoFilter, with no size cap.
 * Any other query runs two passes over the list: display-name prefix matches first, then
 * name-substring or phone-digit-prefix matches, stopping once maxResultSize contacts are held.
 */
package com.alrarel.app.customviews.contactselector;

import android.widget.Filter;

import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.Strings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;

public class ContactFilter extends Filter {
   private List<Contact> contacts;
   private FilterResultListener listener;
   private int maxResultSize;
   /**
    * Unboxed on an empty query, so it must not be null.
    */
   private Boolean showAllWhenNoFilter;

  public interface FilterResultListener {
    void setContacts(List<Contact> contacts);
  }

   public ContactFilter(FilterResultListener listener, List<Contact> contacts, int maxResultSize,
                        Boolean showAllWhenNoFilter) {
     this.listener = listener;
     this.contacts = contacts;
     this.maxResultSize = maxResultSize;
     this.showAllWhenNoFilter = showAllWhenNoFilter;
   }

  @Override
  protected FilterResults performFiltering(CharSequence constraint) {

    FilterResults results = new FilterResults();
    // Keeps insertion order while dropping the second pass's repeats; with query "an", "Anna" is
    // added in the first pass and is not added again when the second pass finds "AN" inside it.
    LinkedHashSet<Contact> filteredContacts= new LinkedHashSet<>();
    if (constraint == null || constraint.length() == 0) {
      if (showAllWhenNoFilter) {
        for(Contact contact: contacts)
            filteredContacts.add(contact);
      }
    } else {

      for (Contact contact : contacts) {
        if (filteredContacts.size() >= maxResultSize) {
          break;
        }

        String candidateDisplayName = contact.getDisplayName().toUpperCase(Locale.ENGLISH);
        if (candidateDisplayName.startsWith(constraint.toString().toUpperCase(Locale.ENGLISH))) {
          filteredContacts.add(contact);
        }
      }

      for (Contact contact : contacts) {
        if (filteredContacts.size() >= maxResultSize) {
          break;
        }

        String candidateDisplayName = contact.getDisplayName().toUpperCase(Locale.ENGLISH);
        String candidatePhoneNumber = contact.getPhoneNumber().replaceAll( "[^\\d]", "" );
        String constraintPhoneNumberSearch = constraint.toString().replaceAll( "[^\\d]", "" );

        if (candidateDisplayName.contains(constraint.toString().toUpperCase(Locale.ENGLISH))) {
          filteredContacts.add(contact);
        } else if (!Strings.isBlank(constraintPhoneNumberSearch) && candidatePhoneNumber.startsWith(constraintPhoneNumberSearch)) {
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
    listener.setContacts( (List<Contact>) results.values );
  }

}
