/*
 * Builds an authorized POST request to "layer_messenger_authenticate" that carries a nonce;
 * AuthenticateLayerMessengerResponse reads the identity token from the reply.
 */
package com.alrarel.client.api.messenger.layer_messenger;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class AuthenticateLayerMessenger extends AuthorizedApiRequest {

    public AuthenticateLayerMessenger(String nonce) {
        setMethod(RequestMethod.POST);

        setEndpoint("layer_messenger_authenticate");

        getParams().put("nonce", nonce);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new AuthenticateLayerMessengerResponse();
    }
}
