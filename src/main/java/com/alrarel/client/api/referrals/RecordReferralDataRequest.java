/*
 * Builds a POST to "record_referral_data" that carries the referrer string;
 * RecordReferralDataResponse ignores the reply body.
 */
package com.alrarel.client.api.referrals;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;

public class RecordReferralDataRequest extends ApiRequest {

    public RecordReferralDataRequest(String referrerData) {

        setMethod(RequestMethod.POST);
        setEndpoint("record_referral_data");

        getParams().put("referrer", referrerData);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new RecordReferralDataResponse();
    }

    /**
     * The session id travels as this request's "auth_token" parameter.
     */
    @Override
    public void setSessionId(String sessionId) {
        getParams().put("auth_token", sessionId);
    }
}
