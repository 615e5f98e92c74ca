/*
 * Builds an authorised POST to get_deep_link carrying the link id. The reply is parsed into a
 * primary offer and alternate offers.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetDeepLinkData extends AuthorizedApiRequest {
	public GetDeepLinkData(String linkId) {
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("get_deep_link");
		getParams().put("link_id", linkId);
	}
	
	@Override
	public ApiResponse getApiResponse() {
		return new GetDeepLinkDataResponse();
	}
}
