/*
 * Indexes address-book contacts by phone number so that a number written in any format can be
 * matched back to a contact. refreshCache strips each number to its digits, reverses it and files
 * it under its first five reversed digits, which are the number's last five digits.
 * getContactByPhoneNumber normalizes the query the same way and looks in that bucket. It accepts a
 * stored number when either reversed form starts with the other, so a number matches with or
 * without a country code.
 */
package com.alrarel.app.utilities.mcentcontacts;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.model.Contact;
import com.alrarel.app.utilities.Strings;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class AlraRelContactsCache {
    Map<String, Map<String, String>> cache;
    Boolean populated;
    AlraRelApplication alraRelApplication;
    Pattern nonNumericPattern;

    public AlraRelContactsCache(AlraRelApplication alraRelApplication) {
        this.cache = new HashMap<String, Map<String, String>>();
        this.populated = false;
        // Keeps digits only. Spaces, dashes, brackets, dots and plus signs are dropped.
        this.nonNumericPattern = Pattern.compile("[^\\d]");
        this.alraRelApplication = alraRelApplication;
    }

    public boolean isPopulated() {
        return populated;
    }

    /**
     * Entries are added to the existing map and never cleared, so numbers from earlier calls
     * remain. Contacts with a blank number, a blank ID or fewer than five digits are skipped, and
     * a number seen again maps to the last contact ID given.
     */
    public void refreshCache(List<Contact> allContacts) {
        for (Contact contactInfo : allContacts) {
            if (!Strings.isBlank(contactInfo.getPhoneNumber()) && !Strings.isBlank(contactInfo.getContactId())) {
                String numberWithOutFormatting = nonNumericPattern.matcher(contactInfo.getPhoneNumber()).replaceAll("");

                if(numberWithOutFormatting.length() >= 5) {
                    String revercedNumberFormat = new StringBuilder(numberWithOutFormatting).reverse().toString();
                    String first5Digits =  new StringBuilder(revercedNumberFormat).substring(0, 5);

                    Map<String, String> cacheRecord = cache.get(first5Digits);
                    if(cacheRecord == null)
                        cacheRecord = new HashMap<String, String>();

                    cacheRecord.put(revercedNumberFormat, contactInfo.getContactId());
                    cache.put(first5Digits, cacheRecord);
                }
            }
        }

        populated = true;
    }

    public Contact getContactByPhoneNumber(String phoneNumber) {
        Contact contact = null;

        if (phoneNumber != null) {
            String numericPhoneNumber = nonNumericPattern.matcher(phoneNumber).replaceAll("");

            if(numericPhoneNumber.length() >= 5) {
                String revercedNumberFormat = new StringBuilder(numericPhoneNumber).reverse().toString();
                String first5Digits =  new StringBuilder(revercedNumberFormat).substring(0, 5);

                Map<String, String> cacheRecord = cache.get(first5Digits);
                if(cacheRecord != null) {
                    Set<String> numbers = cacheRecord.keySet();
                    for(String number : numbers) {
                        // Example: stored "98765 43210" is kept as "0123456789"; the query "+91
                        // 98765-43210" reverses to "012345678919", which starts with it, so they
                        // match. When several numbers match, the first one in HashMap order wins.
                        if(revercedNumberFormat.startsWith(number) || number.startsWith(revercedNumberFormat)) {
                            String contactID = cacheRecord.get(number);
                            contact = alraRelApplication.getContactsDataSource().getContactById(contactID);
                            break;
                        }
                    }
                }
            }
        }
        // Null when the input is null, has fewer than five digits, or nothing in its bucket
        // matches.
        return contact;
    }
}
