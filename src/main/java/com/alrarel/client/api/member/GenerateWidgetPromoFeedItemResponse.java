/*
 * Reply type whose parse override is empty and skips the base class parse entirely.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

public class GenerateWidgetPromoFeedItemResponse extends ApiResponse {
	@Override
	public void parseResponse(JSONObject response) {
		//nothing to parse
	}
}
