/*
 * Builds a POST for a referral event whose endpoint comes from the ReferralEvent value, and sends
 * the referral, traffic, campaign and offer codes. Its anonymous response ignores the reply body,
 * so callers get no parsed data back.
 */
package com.alrarel.client.api.referrals;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.model.referral.ReferralEvent;

import org.json.JSONObject;

public class RecordReferralEvent extends ApiRequest {

    public RecordReferralEvent(ReferralEvent referralEvent, String referralCode, String trafficCode, String campaignId, String offerId) {

        setMethod(RequestMethod.POST);
        setEndpoint(referralEvent.getEndpoint());

        getParams().put("mcode", referralCode);
        getParams().put("traffic_code", trafficCode);
        getParams().put("campaign_id", campaignId);
        getParams().put("offer_id", offerId);
    }

    @Override
    public ApiResponse getApiResponse() {
        return new ApiResponse() {
            @Override
            public void parseResponse(JSONObject response) {
                // The response body is ignored
            }
        };
    }

    @Override
    public void setSessionId(String sessionId) {
        // Unlike RecordReferralDataRequest, this request sends the session id as "session_id".
        getParams().put("session_id", sessionId);
    }
}
