/*
 * Turns an is_member reply into a flag and an id: the presence of a "member" key marks membership,
 * and its string value becomes the id.
 */
package com.alrarel.client.api.contacts;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class IsMemberResponse extends ApiResponse {
	private boolean isMember;
	private String id;

	@Override
	public void parseResponse(JSONObject response) {
		super.parseResponse(response);
		if (response.has("member")) {
			isMember = true;
			try {
				// If reading the value fails, membership stays true and the id falls back to
				// empty.
				id = response.getString("member");
			} catch (JSONException e) {
				id = "";
			}
		} else {
			isMember = false;
			id = "";
		}
	}

	public boolean isMember() {
		return isMember;
	}

	public String getId() {
		return id;
	}
}
