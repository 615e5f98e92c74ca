/*
 * Starts a data usage offer by its id with an authorized POST. The reply is parsed by
 * StartDataUsageOfferResponse, which reads the offer back.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class StartDataUsageOffer extends AuthorizedApiRequest {
    
    public StartDataUsageOffer(String offerId) {
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("start_data_usage_offer");
        getParams().put("offer_id", offerId);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new StartDataUsageOfferResponse();
    }
}
