/*
 * Response for the offer app state report; parseResponse is empty and skips the base parse.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

public class CPIOfferAppStatusResponse extends ApiResponse {
	
	public CPIOfferAppStatusResponse() {
		super();
	}

	@Override
	public void parseResponse(JSONObject response) {
	}
}
