/*
 * Uses the fb_not_eligible message resource and takes the error type from a JSON object's name
 * key.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FbAccountIneligible extends AlraRelError {

    /**
     * Non-JSON arguments leave the type as the base empty string.
     */
    public FbAccountIneligible(Object errorObj) {

        setMessageId(R.string.fb_not_eligible);

        if (JSONObject.class.isAssignableFrom(errorObj.getClass())) {

            JSONObject errorResponse = (JSONObject)errorObj;

            try {
                // Set the error type if it exists
                if (errorResponse.has("name")) {
                    setErrorType(errorResponse.getString("name"));
                }
            } catch (JSONException e) {}
        }

    }
}
