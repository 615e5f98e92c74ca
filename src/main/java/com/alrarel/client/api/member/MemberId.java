package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * A class representing an api request to get the member id.
 */
public class MemberId extends AuthorizedApiRequest {
    /**
     * Sends no parameters. The id comes back under the id key.
     */
    public MemberId() {
        setMethod(RequestMethod.POST);
        setEndpoint("member_id");
    }

    @Override
    public ApiResponse getApiResponse() { return new MemberIdResponse(); }
}
