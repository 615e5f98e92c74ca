/*
 * Builds an authorized POST to get_worker_referral_data and supplies ReferEarnResponse to parse
 * the referral code, the counts and the referee list.
 */
package com.alrarel.client.api.referearn;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.AuthorizedApiRequest;

public class ReferEarnRequest extends AuthorizedApiRequest {

    public ReferEarnRequest() {
        setMethod(ApiRequest.RequestMethod.POST);
        setEndpoint("get_worker_referral_data");
    }

    @Override
    public ApiResponse getApiResponse() {
        return new ReferEarnResponse();
    }
}
