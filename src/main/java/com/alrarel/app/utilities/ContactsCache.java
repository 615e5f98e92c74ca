/*
 * Indexes contact phone numbers by their trailing digits, so a number can be matched to a contact
 * even when leading digits such as a country code differ. refreshCache strips each number to
 * digits, reverses it and files it under its first five reversed digits, mapping the reversed
 * number to the contact id. getContactByPhoneNumber normalizes the same way and resolves a match
 * through the contacts data source. populated and the bus event signal that a refresh has
 * finished.
 */
package com.alrarel.app.utilities;

import com.google.common.base.Strings;
import com.google.common.collect.Maps;
import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.constants.OttoEvents;
import com.alrarel.app.model.Contact;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class ContactsCache {

    /**
     * Maps the bucket key (the last five digits, reversed) to a map from each full reversed digit
     * string to its contact id.
     */
    Map<String, Map<String, String>> cache = Maps.newHashMap();
    Boolean populated = false;
    /**
     * Everything except digits is stripped, so only digits make up keys.
     */
    Pattern nonNumericPattern = Pattern.compile("[^\\d]");
    AlraRelApplication alraRelApplication;

    public ContactsCache(AlraRelApplication alraRelApplication) {
        this.alraRelApplication = alraRelApplication;
    }

    public boolean isPopulated() {
        return populated;
    }

    /**
     * Entries from earlier calls are kept, and a number already present is overwritten by the
     * later contact. populated is set and the event posted even for an empty list.
     */
    public void refreshCache(List<Contact> allContacts) {
        for (Contact contact : allContacts) {
            if (Strings.isNullOrEmpty(contact.getPhoneNumber()) || Strings.isNullOrEmpty(contact.getContactId())) {
                continue;
            }
            String phoneNumber = nonNumericPattern.matcher(contact.getPhoneNumber()).replaceAll("");
            // Fewer than five digits cannot form a bucket key, so such numbers are skipped.
            if (phoneNumber.length() < 5) continue;
            // Numbers are stored reversed and bucketed by their last five digits
            String reversedPhoneNumber = new StringBuilder(phoneNumber).reverse().toString();
            String key = new StringBuilder(reversedPhoneNumber).substring(0, 5);
            Map<String, String> cacheRecord = cache.get(key);
            if (cacheRecord == null) {
                cacheRecord = Maps.newHashMap();
            }
            cacheRecord.put(reversedPhoneNumber, contact.getContactId());
            cache.put(key, cacheRecord);
        }
        populated = true;
        alraRelApplication.getBus().post(new OttoEvents.ContactCacheUpdated());
    }


    public Contact getContactByPhoneNumber(String phoneNumber) {
        Contact contact = null;
        if (phoneNumber != null) {
            phoneNumber = nonNumericPattern.matcher(phoneNumber).replaceAll("");
            if (phoneNumber.length() >= 5) {
                String reversedPhoneNumber = new StringBuilder(phoneNumber).reverse().toString();
                String key = new StringBuilder(reversedPhoneNumber).substring(0, 5);
                Map<String, String> records = cache.get(key);
                if (records != null) {
                    for (String reversedCachedNumber : records.keySet()) {
                        // A prefix match either way on reversed digits means one number ends with
                        // the other. For example, 15551234567 and 5551234567 share bucket 76543,
                        // and the shorter reversed string is a prefix of the longer. The first
                        // match in the bucket's iteration order wins.
                        if (reversedPhoneNumber.startsWith(reversedCachedNumber) || reversedCachedNumber.startsWith(reversedPhoneNumber)) {
                            return alraRelApplication.getContactsDataSource().getContactById(records.get(reversedCachedNumber));
                        }
                    }
                }
            }
        }
        return contact;
    }

    /**
     * Returns the stored digit-only numbers in normal order, without the formatting stripped when
     * they were cached.
     */
    public List<String> getAllPhoneNumbers() {
        ArrayList<String> reversedNumbers = new ArrayList<>();
        ArrayList<String> numbers = new ArrayList<>();
        for (Map<String, String> records : cache.values()) {
            reversedNumbers.addAll(records.keySet());
        }
        for (String reversedNumber : reversedNumbers) {
            numbers.add(new StringBuilder(reversedNumber).reverse().toString());
        }
        return numbers;
    }

}
