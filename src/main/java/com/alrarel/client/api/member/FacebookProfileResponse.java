/*
 * Adds nothing to ApiResponse: parseResponse only delegates to the base parser and no extra fields
 * are kept.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

public class FacebookProfileResponse extends ApiResponse {
	
	
	@Override
	public void parseResponse(JSONObject response) {
		super.parseResponse(response);
	}

	

}
