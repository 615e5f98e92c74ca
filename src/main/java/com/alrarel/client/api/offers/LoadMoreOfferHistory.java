/*
 * Asks for the next page of offer history with an authorized POST. It passes the
 * first_offer_next_page token from an earlier reply and parses the answer with
 * LoadMoreOfferHistoryResponse.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class LoadMoreOfferHistory extends AuthorizedApiRequest {
    
    public LoadMoreOfferHistory(String firstOfferNextPage) {
        getParams().put("first_offer_next_page", firstOfferNextPage);
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("more_offer_history");
    }
    
    @Override
    public ApiResponse getApiResponse() {
        return new LoadMoreOfferHistoryResponse();
    }
}
