/*
 * Reads whether the user is eligible for an upgrade and the message to show, but only when the
 * base class set no error. Eligibility stays false and the message null when their keys are
 * missing or JSON null. A JSON failure becomes an AlrarelJsonError carrying the exception's text.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A class representing a successful response to a request for getting the upgrade message for the current user.
 */
public class GetUpgradeMessageResponse extends ApiResponse {
    boolean eligible = false;
    String upgradeMessage = null;

    @Override
    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);
            if (this.getError() == null) {
                if (!response.isNull("eligible")) {
                    this.eligible = response.getBoolean("eligible");
                }
                if (!response.isNull("message")) {
                    this.upgradeMessage = response.getString("message");
                }
            }
        } catch (JSONException e) {
            setError(new AlrarelJsonError(e.toString()));
        }
    }

    public boolean isEligible() { return eligible; }

    public String getUpgradeMessage() {
        return upgradeMessage;
    }
}
