/*
 * Builds a parameterless authorised POST to get_in_progress_campaigns whose reply is parsed by
 * GetCalendarizedOffersResponse.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * Request for the in-progress campaigns and their calendarized offer data.
 */
public class GetCalendarizedOfferData extends AuthorizedApiRequest {
	public GetCalendarizedOfferData() {
		setMethod(ApiRequest.RequestMethod.POST);
		setEndpoint("get_in_progress_campaigns");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new GetCalendarizedOffersResponse();
	}
}
