package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class ConsumeDataUsageOfferResponse extends ApiResponse {

    private boolean compensated;
    private float updatedBalance;

    /**
     * Called with JSON response object for endpoint-specific parsing.
     * This is where subclasses should implement processing of any endpoint-specific response data.
     *
     * @param response the JSON response body
     */
    @Override
    public void parseResponse(JSONObject response) {
        // be sure to call super!
        try {
            super.parseResponse(response);
            // This is read without checking getError(). A missing or null key leaves the field at
            // its previous value, which is 0 on a new object.
            if (!response.isNull("balance")) {
                // The amount is nested under balance.amount, and a missing amount becomes a
                // AlrarelJsonError. The double is narrowed to float, so precision can be lost.
                updatedBalance = (float)(response.getJSONObject("balance").getDouble("amount"));
            }
            if (!response.isNull("compensated")) {
                compensated = response.getBoolean("compensated");
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }

    public boolean isCompensated() {
        return compensated;
    }

    public float getUpdatedBalance() {
        return updatedBalance;
    }
}
