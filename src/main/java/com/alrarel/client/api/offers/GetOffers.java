/*
 * Builds an authorized POST to the offers endpoint with the client's last update and last balance
 * update markers, a referred offer id and a network type. It pairs the request with a
 * GetOffersResponse, which parses the reply.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;
import com.alrarel.client.api.ExperimentUpdatingRequest;

public class GetOffers extends AuthorizedApiRequest implements ExperimentUpdatingRequest {

    /**
     * Without a network type, which is then sent as an empty string.
     */
    public GetOffers(String lastUpdate, String lastBalanceUpdate, String referredOffer) {
        this(lastUpdate, lastBalanceUpdate, referredOffer, null);
    }

    public GetOffers(String lastUpdate, String lastBalanceUpdate,
                     String referredOffer, String networkType) {
        getParams().put("last_update", lastUpdate);
        getParams().put("last_balance_update", lastBalanceUpdate);
        getParams().put("referred_offer_id", referredOffer);
        // A null network type is replaced with an empty string, so this parameter is always in the
        // map.
        getParams().put("network_type", (networkType == null) ? "" : networkType);

        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("cpi_offers_untracked");
    }
    
	@Override
	public ApiResponse getApiResponse() {
		return new GetOffersResponse();
	}
}
