package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

/**
 * A class representing a response to the request for installed apks.
 */

public class InstalledAPKsResponse extends ApiResponse {

    /**
     * The reply body is ignored and the base parsing is skipped.
     */
    @Override
    public void parseResponse(JSONObject response) {

    }
}
