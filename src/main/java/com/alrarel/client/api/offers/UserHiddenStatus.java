/*
 * Records whether the user has hidden an offer. It sends the offer id, the campaign id and the
 * hidden flag as a boolean in an authorized POST, and parses the reply with
 * UserHiddenStatusResponse.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class UserHiddenStatus extends AuthorizedApiRequest {

    public UserHiddenStatus(String offerId, String campaignId, boolean status) {
        getParams().put("offer_id", offerId);
        getParams().put("campaign_id", campaignId);
        getParams().put("user_hidden", status);
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("offer_user_hidden");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new UserHiddenStatusResponse();
    }

}
