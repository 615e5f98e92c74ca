/*
 * Builds a POST, as a plain ApiRequest rather than an authorised one, that passes the session id
 * and link id explicitly to get_deep_link_landing.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class GetDeepLinkLandingData extends ApiRequest {
	public GetDeepLinkLandingData(String sessionId, String linkId) {
		setMethod(RequestMethod.POST);
		setEndpoint("get_deep_link_landing");
		getParams().put("session_id", sessionId);
		getParams().put("link_id", linkId);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new GetDeepLinkLandingDataResponse();
	}
}
