package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * A class representing an api request to get/create a member code.
  */
public class MemberCode extends AuthorizedApiRequest {
    /**
     * Sends no parameters of its own. The server returns the existing member code or creates one.
     */
    public MemberCode() {
        setMethod(RequestMethod.POST);
        setEndpoint("member_code");
    }

    @Override
    public ApiResponse getApiResponse() { return new MemberCodeResponse(); }
}
