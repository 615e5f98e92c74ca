/*
 * Reads nothing from a successful reply; error parsing stays with the base class.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;

import org.json.JSONObject;

public class TrackOfferViewsResponse extends ApiResponse {

    @Override
    public void parseResponse(JSONObject response) {
    }
}
