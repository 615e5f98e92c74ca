/*
 * Its override only forwards to the base parser, so the reply exposes no extra fields.
 */
package com.alrarel.client.api.settings;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

public class SetOperatorResponse extends ApiResponse {

    @Override
    public void parseResponse(JSONObject response) {
        super.parseResponse(response);
    }

}
