package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

/**
 * Represents a response to an api request to track First time app installs from AdWords clicks.
 */

public class GoogleAdwordsInstallResponse extends ApiResponse {

    /**
     * The reply body is ignored and the base parsing is skipped.
     */
    @Override
    public void parseResponse(JSONObject response) {

    }
}
