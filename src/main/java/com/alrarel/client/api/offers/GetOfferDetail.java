/*
 * Builds an authorised POST to cpi_offer that asks for one offer's details. It sends the referrer
 * code and a source, and the longer forms also send the map of offer ids to states and a data
 * usage string.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

import java.util.Map;

public class GetOfferDetail extends AuthorizedApiRequest {
    /**
     * The state map is put into the parameters as a Map object.
     */
    public GetOfferDetail(String offerId, String referrerCode, Map<String, String> offerIdStateMap, String dataUsage, String source) {
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("cpi_offer");
        getParams().put("offer_id", offerId);
        getParams().put("referrer_code", referrerCode);
        getParams().put("offer_id_state_map", offerIdStateMap);
        getParams().put("data_usage", dataUsage);
        getParams().put("source", source);
    }

    /**
     * Without a source, which is then sent as JSON null.
     */
    public GetOfferDetail(String offerId, String referrerCode, Map<String, String> offerIdStateMap, String dataUsage) {
        this(offerId, referrerCode, offerIdStateMap, dataUsage, null);
    }

    /**
     * All constructors post to the same "cpi_offer" endpoint.
     */
    public GetOfferDetail(String offerId, String referrerCode, String source) {
        // This form sends neither offer_id_state_map nor data_usage, whereas the longer forms
        // always put both keys.
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("cpi_offer");
        getParams().put("offer_id", offerId);
        getParams().put("referrer_code", referrerCode);
        getParams().put("source", source);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new GetOfferDetailResponse();
    }
}
