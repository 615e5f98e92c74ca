/*
 * Starts an offer with an authorized POST to the endpoint that takes a source. It sends the offer
 * id, referrer code, serial and source as given. The reply goes to StartCPIOfferResponse, which
 * reads back the started offer.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class StartCPIOffer extends AuthorizedApiRequest {
    
    public StartCPIOffer(String offerId, String referrerCode, String serial, String source) {
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("start_cpi_offer_with_source");
        getParams().put("offer_id", offerId);
        getParams().put("referrer_code", referrerCode);
        getParams().put("serial", serial);        
        getParams().put("source", source);
    }
    
    @Override
    public ApiResponse getApiResponse() {
        return new StartCPIOfferResponse();
    }
}
