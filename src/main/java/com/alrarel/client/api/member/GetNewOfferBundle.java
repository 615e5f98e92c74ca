/*
 * Builds an authorized POST request to get_new_offer_bundle whose reply is read only by the base
 * ApiResponse parsing.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class GetNewOfferBundle extends AuthorizedApiRequest {

    @Override
    public ApiResponse getApiResponse() {
        // The anonymous subclass overrides nothing, so only what ApiResponse itself reads is
        // available to callers.
        return new ApiResponse() {

        };
    }

    public GetNewOfferBundle() {
        setEndpoint("get_new_offer_bundle");
        setMethod(ApiRequest.RequestMethod.POST);
    }


}
