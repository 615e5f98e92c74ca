/*
 * Keeps the phone numbers of member contacts, loaded from a local data source, in memory for quick
 * membership checks. loadAlraRelContactsAsynchronously runs on a worker thread: it refreshes the
 * address-book cache and then feeds every stored member contact through
 * populateAlrarelContactPhoneNumberMapping. That method files each number, reversed, under its
 * first five reversed characters. numberBelongsToAlrarelMember strips the query to digits,
 * reverses it and looks in the same bucket. storeAlraRelContactList only saves server data to the
 * data source; the in-memory map is filled by the load or by direct mapping calls.
 */
package com.alrarel.app.utilities.mcentcontacts;

import com.alrarel.app.AlraRelApplication;
import com.alrarel.app.R;
import com.alrarel.app.datasource.mcentcontacts.AlraRelContactsDataSource;
import com.alrarel.client.model.contacts.AlraRelContact;
import com.alrarel.client.model.contacts.AlraRelContactsData;
import com.alrarel.client.utils.ThreadPoolUtils;

import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlraRelContactsManager {

    private AlraRelApplication alraRelApplication;
    /**
     * The key is the first five characters of a reversed number, and the value holds every
     * reversed number sharing that key. Entries are only ever added, never removed.
     */
    private Map<String, Set<String>> alrarelContactNumbersWithCountryCode;

    public AlraRelContactsManager(AlraRelApplication alraRelApplication) {
        this.alrarelContactNumbersWithCountryCode = new HashMap<String, Set<String>>();
        this.alraRelApplication = alraRelApplication;
    }

    public void loadAlraRelContactsAsynchronously() {
        ThreadPoolUtils.createWorkerTask("load_messaging_participants", new Runnable() {
            public void run() {
                AlraRelContactsDataSource alraRelContactDataSource = alraRelApplication.getAlraRelContactDataSource();

                // If either the data source or the address-book manager is unavailable, the task
                // does nothing and the map stays as it was.
                if (alraRelContactDataSource != null && alraRelApplication.getAddressBookManager() != null) {
                    alraRelApplication.getAddressBookManager().refreshContactsCache();
                    // Get all alrarel contacts from database
                    HashMap<String, AlraRelContact> alrarelContactHashMap = alraRelContactDataSource.
                        getAllAlraRelContacts();

                    for (String formattedNumberKey : alrarelContactHashMap.keySet()) {
                        AlraRelContact alraRelContact = alrarelContactHashMap.get(formattedNumberKey);
                        populateAlrarelContactPhoneNumberMapping(alraRelContact);
                    }
                }
            }
        });
    }

    public void populateAlrarelContactPhoneNumberMapping(AlraRelContact alraRelContact) {
        for (String each : alraRelContact.getPhoneNumbers()) {
            // A short number is counted as a messaging error, with the number itself as the last
            // key, and then skipped.
            if (each.length() < 5) {  // phone with country code should have at least 5 digits
                alraRelApplication.getAlraRelClient().count(
                    alraRelApplication.getString(R.string.k2_messaging),
                    alraRelApplication.getString(R.string.k3_error),
                    alraRelApplication.getString(R.string.k4_shorter_than_expected_number),
                    each);
                continue;
            }

            // Numbers are reversed without stripping formatting, unlike
            // numberBelongsToAlrarelMember. Stored numbers only match if they are already
            // digit-only. For example, "919876543210" gets bucket "01234".
            String revercedNumberFormat = new StringBuilder(each).reverse().toString();
            String first5Digits =  new StringBuilder(revercedNumberFormat).substring(0, 5);

            Set<String> phoneNumbersForCountry = alrarelContactNumbersWithCountryCode.get(first5Digits);
            if(phoneNumbersForCountry == null)
                phoneNumbersForCountry = new HashSet<String>();

            phoneNumbersForCountry.add(revercedNumberFormat);
            alrarelContactNumbersWithCountryCode.put(first5Digits, phoneNumbersForCountry);
        }
    }

    /**
     * Returns false when the data or its list is missing, and true otherwise; an empty list saves
     * nothing and still returns true. Saving does not update the in-memory map.
     */
    public Boolean storeAlraRelContactList(AlraRelContactsData alraRelContactsData){
        if(alraRelContactsData == null || alraRelContactsData.getAlrarelContactsList() == null )
            return false;

        List<AlraRelContact> alraRelContacts = alraRelContactsData.getAlrarelContactsList();

        AlraRelContactsDataSource alraRelContactDataSource = alraRelApplication.getAlraRelContactDataSource();

        for(int itr = 0; itr < alraRelContacts.size(); itr++){
            // For each mcentcontact save into database.
            AlraRelContact alraRelContact = alraRelContacts.get(itr);
            alraRelContactDataSource.save(alraRelContact);
        }
        return true;
    }

    public Boolean numberBelongsToAlrarelMember(String phoneNumber) {
        String formattedNumber = phoneNumber.replaceAll("[^\\d]", "");
        String revercedNumberFormat = new StringBuilder(formattedNumber).reverse().toString();

        // Fewer than six digits after stripping gives false. Otherwise a stored number matches
        // when it starts with the reversed query, meaning the query is the tail of a stored
        // number. Example: "98765 43210" reverses to "0123456789" with bucket "01234", and the
        // stored "012345678919" (from "919876543210") starts with it, so the result is true.
        if(revercedNumberFormat.length() < 6) {
            return false;
        } else {
            String first5Digits =  new StringBuilder(revercedNumberFormat).substring(0, 5);
            Set<String> phoneNumbers = alrarelContactNumbersWithCountryCode.get(first5Digits);
            if(phoneNumbers != null) {
                for(String number : phoneNumbers) {
                    if(number.startsWith(revercedNumberFormat)) {
                        return true;
                    }
                }
            }
        }

        return false;
    }

}
