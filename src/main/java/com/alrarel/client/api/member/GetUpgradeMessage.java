package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * A class representing a request for getting the upgrade message for the current user.
 */
public class GetUpgradeMessage extends AuthorizedApiRequest {
    /**
     * Sends no parameters of its own. The reply is parsed by GetUpgradeMessageResponse.
     */
    public GetUpgradeMessage() {
        setEndpoint("get_upgrade_message");
        setMethod(ApiRequest.RequestMethod.POST);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new GetUpgradeMessageResponse();
    }
}
