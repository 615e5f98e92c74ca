/*
 * Parses the start-conversation reply: after the base parse, if no error was set it builds a
 * MessengerContact from the "contact_record" object, which callers then read through
 * getMessengerContact.
 */
package com.alrarel.client.api.messenger;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.contacts.MessengerContact;

import org.json.JSONException;
import org.json.JSONObject;

public class StartConversationResponse extends ApiResponse {

    private MessengerContact messengerContact;

    public MessengerContact getMessengerContact() {
        return messengerContact;
    }

    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            // When the base parse found an error, the contact is left null.
            if (getError() != null) {
                return;
            }
            // getJSONObject throws when the key is missing or is not an object; the catch below
            // records that as an AlrarelJsonError built from the whole response.
            JSONObject contactJSON = response.getJSONObject("contact_record");

            if (contactJSON != null) {
                messengerContact = new MessengerContact(contactJSON);
            }

        } catch (JSONException je) {
            setError(new AlrarelJsonError(response));
        }

    }
}
