/*
 * Builds an authorized POST request to bundled_offers and pairs it with GetOfferBundleResponse,
 * which parses the returned bundle and its campaigns.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetOfferBundle extends AuthorizedApiRequest {

    public GetOfferBundle() {
        setEndpoint("bundled_offers");
        setMethod(ApiRequest.RequestMethod.POST);
    }

    @Override
    public ApiResponse getApiResponse() {
        // Each call returns a new response object, so parsed fields never carry over between
        // requests.
        return new GetOfferBundleResponse();
    }

}
