/*
 * Reads the data usage offer returned after starting one. Error parsing is left to the base class,
 * and a JSONException while reading sets an AlrarelJsonError named after this class.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.DataUsageOffer;

import org.json.JSONException;
import org.json.JSONObject;

public class StartDataUsageOfferResponse extends ApiResponse {
    /**
     * Stays null if an error is set or the reply has no offer.
     */
    private DataUsageOffer dataUsageOffer;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);

            if (getError() == null && !response.isNull("offer")) {
                dataUsageOffer = new DataUsageOffer(response.getJSONObject("offer"));
            }
        }
        catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }

    public DataUsageOffer getDataUsageOffer() {
        return dataUsageOffer;
    }
}
