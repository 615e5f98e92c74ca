/*
 * Reads an operator's id, name and country from a JSON object; each field stays null when its key
 * is absent or JSON null. A wrongly typed value is swallowed, leaving it and any later fields
 * null.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Operator {
	protected String operatorId;
	protected String name;
	protected String country;
	
	public Operator(JSONObject data) {
		try {
			if (!data.isNull("id")) {
				operatorId = data.getString("id");
			}
			if (!data.isNull("name")) {
				name = data.getString("name");
			}
			if (!data.isNull("country")) {
				country = data.getString("country");
			}

		} catch (JSONException e) {
			// do nothing
		}
	}
	
	public String getOperatorId() {
		return operatorId;
	}
	
	public String getName() {
		return name;
	}

	public String getCountry() {
		return country;
	}
}
