/*
 * Builds an authorised POST to consume_data_usage_offer. The offers go as an already serialised
 * JSON string in the offers parameter.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class ConsumeDataUsageOffer extends AuthorizedApiRequest {
    public ConsumeDataUsageOffer(String offersJSON) {
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("consume_data_usage_offer");

        getParams().put("offers", offersJSON);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new ConsumeDataUsageOfferResponse();
    }
}
