/*
 * Builds an authorised POST to cpi_offer_app_state_detected that sends the caller's map of offer
 * ids to states as a single offer_id_state_map parameter.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

import java.util.Map;

public class CPIOfferAppStatus extends AuthorizedApiRequest {
	public CPIOfferAppStatus(Map<String, String> offerIdStateMap) {
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("cpi_offer_app_state_detected");

		getParams().put("offer_id_state_map", offerIdStateMap);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new CPIOfferAppStatusResponse();
	}
	
}
