/*
 * Builds a contact from a JSON object holding a member id and an array of phone numbers, or starts
 * empty and is filled through the setter and addPhoneNumber. If parsing fails, both fields end up
 * null rather than partly filled.
 */
package com.alrarel.client.model.contacts;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlraRelContact {

	private static String TAG = "MessengerContact";

	private String memberID;
	private List<String> phoneNumbers;

	public AlraRelContact() {
	}

	public AlraRelContact(JSONObject alrarelContact) {
		try {
			this.memberID = alrarelContact.getString("recipient_mid");
			JSONArray phoneNumbers = alrarelContact
					.getJSONArray("recipient_phone_numbers");
			this.phoneNumbers = new ArrayList<String>();
			// Copies each array entry as a string, so ["555","556"] gives a two-item list.
			for (int i = 0; i < phoneNumbers.length(); i++) {
				this.phoneNumbers.add(phoneNumbers.getString(i));
			}
		} catch (JSONException e) {
			Log.e(TAG, e.getMessage());
			this.memberID = null;
			this.phoneNumbers = null;
		}
	}

	public String getMemberId() {
		return memberID;
	}

	public void setMemberID(String memberId) {
		this.memberID = memberId;
	}

	public List<String> getPhoneNumbers() {
		return phoneNumbers;
	}

	public void addPhoneNumber(String phonenumber) {
		// The list is null after the empty constructor or a failed parse, so it is created on
		// first add.
		if (phoneNumbers == null) {
			phoneNumbers = new ArrayList<String>();
		}
		phoneNumbers.add(phonenumber);
	}

}
