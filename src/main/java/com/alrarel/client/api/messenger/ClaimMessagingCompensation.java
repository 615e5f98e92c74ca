/*
 * Builds an authorized POST request to "claim_messaging_compensation" with no parameters; the
 * reply is parsed as a ClaimMessagingCompensationResponse.
 */
package com.alrarel.client.api.messenger;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class ClaimMessagingCompensation extends AuthorizedApiRequest {

    public ClaimMessagingCompensation() {

        setMethod(RequestMethod.POST);
        setEndpoint("claim_messaging_compensation");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new ClaimMessagingCompensationResponse();
    }
}
