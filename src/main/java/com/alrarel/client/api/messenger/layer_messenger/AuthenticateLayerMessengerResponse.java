/*
 * Parses the messenger authentication reply and keeps "identity_token" as a string when the base
 * parse set no error and the field is present and non-null; otherwise getIdentityToken returns
 * null.
 */
package com.alrarel.client.api.messenger.layer_messenger;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticateLayerMessengerResponse extends ApiResponse {

    private String identityToken;

    public void parseResponse(JSONObject response) {
        try {
            super.parseResponse(response);

            if (getError() == null && !response.isNull("identity_token")) {
                identityToken = response.getString("identity_token");
            }

        } catch (JSONException je) {
            // A JSON failure is recorded as an AlrarelJsonError built from the exception itself.
            setError(new AlrarelJsonError(je));
        }
    }

    public String getIdentityToken() {
        return identityToken;
    }
}
