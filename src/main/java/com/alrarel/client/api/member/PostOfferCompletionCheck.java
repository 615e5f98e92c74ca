package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * An Api request for checking if a post-offer completion has happened.
 */
public class PostOfferCompletionCheck extends AuthorizedApiRequest {
    /**
     * Sends no parameters of its own. The reply may carry an updated member balance.
     */
    public PostOfferCompletionCheck() {
        setMethod(RequestMethod.POST);
        setEndpoint("post_offer_completion_data");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new PostOfferCompletionCheckResponse();
    }
}
