/*
 * Holds one messenger contact, a member id and its phone numbers, read from a JSON object or
 * filled in through the setters.
 */
package com.alrarel.client.model.contacts;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessengerContact {
    // Variables
    private static String TAG = "MessengerContact";

    private String memberID;
    private List<String> phoneNumbers;

    // Constructors
    public MessengerContact () { }

    public MessengerContact (JSONObject contactJSON) {
        try
        {
            this.memberID = contactJSON.getString("recipient_mid");
            JSONArray phonesArray = contactJSON.getJSONArray("recipient_phone_numbers");
            this.phoneNumbers = new ArrayList<String>();
            for (int y = 0; y < phonesArray.length(); y++) {
                this.phoneNumbers.add(phonesArray.getString(y));
            }
        }
        catch (JSONException ex) {
            Log.e(TAG, ex.getMessage());
            this.memberID = null;
            this.phoneNumbers = null;
        }
    }

    // Getters
    public String getMemberId() { return this.memberID; }

    public List<String> getPhoneNumbers() { return this.phoneNumbers; }

    // Setters
    public void setMemberID(String memberID) {
        this.memberID = memberID;
    }
    public void addPhoneNumber(String pNumber) {
        // The list is created on first use, so adding works after the no-arg constructor or a
        // failed parse.
        if (this.phoneNumbers == null) { this.phoneNumbers = new ArrayList<String>(); }
        this.phoneNumbers.add(pNumber);
    }
}
