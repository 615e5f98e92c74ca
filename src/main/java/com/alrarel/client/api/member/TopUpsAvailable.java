package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * Lists the top-up products for the member's numbers: those available now and the full list.
 */
public class TopUpsAvailable extends AuthorizedApiRequest {

    public TopUpsAvailable() {
        setMethod(RequestMethod.POST);
        setEndpoint("topups_available");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new TopUpsAvailableResponse();
    }
}
