/*
 * Sets up an authorized POST to the "precredit_on_register" endpoint with no parameters of its
 * own, and names PrecreditOnRegisterResponse as the object that parses the reply.
 */
package com.alrarel.client.api.precreditonregister;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * Attempts to precredit a newly registered user
 */

public class PrecreditOnRegisterRequest extends AuthorizedApiRequest {
    public PrecreditOnRegisterRequest() {
        this.setMethod(ApiRequest.RequestMethod.POST);
        this.setEndpoint("precredit_on_register");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new PrecreditOnRegisterResponse();
    }
}
