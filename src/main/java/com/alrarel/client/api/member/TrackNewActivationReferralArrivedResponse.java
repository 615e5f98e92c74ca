/*
 * Response for the arrival tracking request; parseResponse reads nothing and does not call the
 * base parse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

public class TrackNewActivationReferralArrivedResponse extends ApiResponse {
	
	@Override
	public void parseResponse(JSONObject response) {
	}

}
