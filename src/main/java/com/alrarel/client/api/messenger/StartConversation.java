/*
 * Builds an authorized POST request to "start_conversation" with one phone number; the reply is
 * parsed into a StartConversationResponse that carries the resulting contact.
 */
package com.alrarel.client.api.messenger;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class StartConversation extends AuthorizedApiRequest {

    public StartConversation(String phoneNumber) {

        setMethod(RequestMethod.POST);
        setEndpoint("start_conversation");

        getParams().put("phone_number", phoneNumber);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new StartConversationResponse();
    }
}
