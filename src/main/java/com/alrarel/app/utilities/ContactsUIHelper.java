/*
 * Tracks the contacts currently selected, keyed by id, each paired with the view that shows it, so
 * both can be looked up or dropped by id.
 */
package com.alrarel.app.utilities;

import android.util.Pair;
import android.view.View;

import com.alrarel.app.model.Contact;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class ContactsUIHelper {
    public static final int MAX_PARTICIPANTS = 25;
    /**
     * Adding an id that is already present replaces its pair, so numberSelected counts distinct
     * ids.
     */
    private HashMap<String, Pair<View, Contact>> selectedContacts;

    public ContactsUIHelper() {
        selectedContacts = new HashMap<>();
    }

    public void clear() {
        selectedContacts.clear();
    }

    public void add(String id, View tag, Contact contact) {
        selectedContacts.put(id, new Pair<>(tag, contact));
    }

    public int numberSelected() {
        return selectedContacts.size();
    }

    public void remove(String id) {
        selectedContacts.remove(id);
    }

    /**
     * Returns null when the id is not selected.
     */
    public View getView(String id) {
        return selectedContacts.get(id) == null ? null: selectedContacts.get(id).first;
    }
    public Contact getContact(String id) {
        return selectedContacts.get(id) == null ? null: selectedContacts.get(id).second;
    }

    /**
     * Builds a new list in the map's iteration order, which need not match the order of selection.
     */
    public List<Contact> getSelectedContacts() {
        List<Contact> contacts = new ArrayList<>();
        Collection<Pair<View, Contact>> allViewsContainingContacts = selectedContacts.values();
        for (Pair<View, Contact> viewWithContact: allViewsContainingContacts){
            contacts.add(viewWithContact.second);
        }
        return contacts;
    }

    public boolean contains(String id) {
        return selectedContacts.containsKey(id);
    }
}
