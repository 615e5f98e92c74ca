/*
 * Overrides parsing with a no-op, so not even the base class parser reads the reply body.
 */
package com.alrarel.client.api.referrals;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

public class RecordReferralDataResponse extends ApiResponse {

    @Override
    public void parseResponse(JSONObject response) {
        // The response body is ignored
    }
}
