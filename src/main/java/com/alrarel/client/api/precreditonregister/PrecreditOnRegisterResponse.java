/*
 * Reads the precredited amount from the reply after the base class has parsed it.
 */
package com.alrarel.client.api.precreditonregister;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class PrecreditOnRegisterResponse extends ApiResponse {
    private double amountPrecredited;

    @Override
    public void parseResponse(JSONObject response) {
        super.parseResponse(response);

        // The amount is read only when the base parse reported no error; otherwise it stays at
        // 0.0.
        if (getError() == null) {
            try {
                amountPrecredited = response.getDouble("amount_precredited");
            } catch (JSONException e) {
                // A missing or non-numeric "amount_precredited" is recorded as a JSON error named
                // after this class, and the amount keeps its default of 0.0.
                setError(new AlrarelJsonError(this.getClass().getSimpleName()));
            }
        }
    }

    public double getAmountPrecredited() {
        return amountPrecredited;
    }
}
