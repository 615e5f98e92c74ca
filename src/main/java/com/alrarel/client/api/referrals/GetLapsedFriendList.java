/*
 * Builds an authorized POST to get_lapsed_friends and hands the reply to
 * GetLapsedFriendListResponse, which turns it into an array of LapsedUser.
 */
package com.alrarel.client.api.referrals;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

/**
 * Retrieves a list of lapsed friends.
 */

public class GetLapsedFriendList extends AuthorizedApiRequest {

    public GetLapsedFriendList() {
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("get_lapsed_friends");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new GetLapsedFriendListResponse();
    }

}
