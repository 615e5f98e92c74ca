/*
 * Builds an authorized POST to "airtime_gift" carrying the recipient's phone number, the
 * denomination and a message, all as given; its reply is parsed by a GiftMemberResponse.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * A class representing an api request to gift / refer another user.
 */
public class GiftMember extends AuthorizedApiRequest {
    public GiftMember(String phoneNumber, String denomination, String message) {

        setMethod(RequestMethod.POST);
        setEndpoint("airtime_gift");
        getParams().put("recipient_phone_number", phoneNumber);
        getParams().put("denomination", denomination);
        getParams().put("message", message);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new GiftMemberResponse();
    }
}
