/*
 * Keeps the set of contacts a user has picked, keyed by phone number, each paired with the view
 * that shows it so the UI can find that view again later. Callers add and remove by phone number,
 * ask for the count or membership, and read the picked contacts back as a list.
 */
package com.alrarel.app.utilities.mcentcontacts;

import android.util.Pair;
import android.view.View;

import com.alrarel.app.model.Contact;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AlraRelContactsUIHelper {
    public static final int MAX_PARTICIPANTS = 24; // Max number of participants

    private HashMap<String, Pair<View, Contact>> selectedContacts;

    public AlraRelContactsUIHelper() {
        selectedContacts = new HashMap<>();
    }

    public void clear() {
        selectedContacts.clear();
    }

    /**
     * Adding a phone number already present replaces its earlier view and contact, so the count
     * does not grow.
     */
    public void add(String phoneNumber, View view, Contact contact) {
        selectedContacts.put(phoneNumber, new Pair<>(view, contact));
    }

    public int numberSelected() {
        return selectedContacts.size();
    }

    public void remove(String phoneNumber) {
        selectedContacts.remove(phoneNumber);
    }

    /**
     * Returns null when the number is not selected; the map is looked up once to test and again to
     * fetch.
     */
    public View getView(String phoneNumber) {
        return (selectedContacts.get(phoneNumber) == null ? null : selectedContacts.get(phoneNumber).first);
    }

    public Contact getContact(String phoneNumber) {
        return (selectedContacts.get(phoneNumber) == null ? null : selectedContacts.get(phoneNumber).second);
    }

    /**
     * Builds a fresh list on each call, ordered by the hash map's iteration rather than by order
     * of selection.
     */
    public List<Contact> getSelectedContacts() {
        List<Contact> contactsList = new ArrayList<>();

        for (Pair<View, Contact> contactPair : selectedContacts.values()) {
            contactsList.add(contactPair.second);
        }

        return contactsList;
    }

    public boolean contains(String phoneNumber) {
        return selectedContacts.containsKey(phoneNumber);
    }
}
