/*
 * Turns a JSON array into a list of MessengerContact objects, one per element.
 */
package com.alrarel.client.model.contacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class MessengerContactsData {
    private List<MessengerContact> messengerContactsList;

    // Constructors
    public MessengerContactsData(JSONArray pContactsArray) {
        // A contact whose own fields fail to parse still joins the list with null fields, but an
        // element that is not a JSON object discards the whole list as null.
        try {
            messengerContactsList = new ArrayList<MessengerContact>();
            for (int x = 0; x < pContactsArray.length(); x++) {
                this.messengerContactsList.add(new MessengerContact(pContactsArray.getJSONObject(x)));
            }
        } catch (JSONException ex) {
            this.messengerContactsList = null;
        }
    }

    // Getters
    public List<MessengerContact> getMessengerContactsList() { return this.messengerContactsList; }
}
