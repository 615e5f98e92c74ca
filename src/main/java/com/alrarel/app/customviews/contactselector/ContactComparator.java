/*
 * Orders contacts so that those whose contact id is in the supplied set come first, and breaks
 * ties within each group by display name, compared case-insensitively with blank names last. The
 * raw compare(Object, Object) casts both arguments to Contact and delegates to the typed overload.
 */
package com.alrarel.app.customviews.contactselector;

import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.Strings;

import java.util.Comparator;
import java.util.HashSet;
import java.util.Locale;

public class ContactComparator implements Comparator {
  HashSet<String> alrarelContactIds;

  @Override
  public int compare(Object c1, Object c2) {
    return compare((Contact) c1, (Contact) c2);
  }

  public ContactComparator(HashSet<String> alraRelContactsIds) {
    this.alrarelContactIds = alraRelContactsIds;
  }

  public int compare(Contact c1, Contact c2) {
    boolean c1IsUser = alrarelContactIds.contains(c1.getContactId());
    boolean c2IsUser = alrarelContactIds.contains(c2.getContactId());

    // Example: member "Zoe" against non-member "Adam" gives -1, so Zoe sorts first despite her
    // name.
    return (c1IsUser && c2IsUser || (!c1IsUser && !c2IsUser))
            ? compareNames(c1.getDisplayName(), c2.getDisplayName())
            : c1IsUser ? -1 : 1;
  }

  /**
   * Blank names sort last. Two blank names compare as equal.
   */
  public int compareNames(String name1, String name2) {
    return Strings.isBlank(name1) && Strings.isBlank(name2) ? 0 :
            Strings.isBlank(name2) ? -1 :
            Strings.isBlank(name1) ? 1 : name1.toLowerCase(Locale.ENGLISH).compareTo(name2.toLowerCase(Locale.ENGLISH));
  }
}
