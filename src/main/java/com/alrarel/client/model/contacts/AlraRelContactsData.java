/*
 * Turns a JSON array of contact objects into a list of AlraRelContact, one per element, in array
 * order.
 */
package com.alrarel.client.model.contacts;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AlraRelContactsData {

	private List<AlraRelContact> alrarelContactsList;

	public AlraRelContactsData(JSONArray data) {
		try {
			this.alrarelContactsList = new ArrayList<AlraRelContact>();
			for (int i = 0; i < data.length(); i++) {
				this.alrarelContactsList
						.add(new AlraRelContact(data.getJSONObject(i)));
			}
		} catch (JSONException e) {
			// One element that is not a JSON object discards the whole list and leaves null.
			this.alrarelContactsList = null;
		}
	}

	public List<AlraRelContact> getAlrarelContactsList() {
		return alrarelContactsList;
	}

}
