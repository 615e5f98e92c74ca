package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserHiddenStatusResponse extends ApiResponse {

    @Override
    public void parseErrors(JSONObject response) {
        try {
            super.parseErrors(response);

            // Unlike the other responses, this runs even when the base class already set an error.
            // A generic AlraRelError can replace that error here.
            if (!response.isNull("error")) {
                AlraRelError error = new AlraRelError(response.get("error"));
                String errorType = error.getErrorType();

                // These three error types are not turned into an error by this method.
                if (!errorType.equals("MemberNotLoggedInError")
                        && !errorType.equals("BaseOfferRelatedException")
                        && !errorType.equals("OfferNotFoundError")) {
                    setError(new AlraRelError());
                }
            }
        }
        catch (JSONException e) {
            setError(new AlrarelJsonError(getClass().getSimpleName()));
        }
    }
}
