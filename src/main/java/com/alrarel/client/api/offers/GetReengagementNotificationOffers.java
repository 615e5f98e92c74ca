/*
 * Sends the same update markers and referred offer id as the plain offers request, but with no
 * network type, to the endpoint that also returns reengagement notifications. It parses the reply
 * with GetOffersResponse.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetReengagementNotificationOffers extends AuthorizedApiRequest {

	public GetReengagementNotificationOffers(String lastUpdate, String lastBalanceUpdate, String referredOffer) {
		getParams().put("last_update", lastUpdate);
		getParams().put("last_balance_update", lastBalanceUpdate);
		getParams().put("referred_offer_id", referredOffer);
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("cpi_offers_and_reengagement_notifications");
	}

	@Override
	public ApiResponse getApiResponse() {
		return new GetOffersResponse();
	}
}
