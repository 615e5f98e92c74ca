/*
 * Uses the fb_connection_error message resource and takes the error type from the name key when
 * given a JSON object.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class FacebookConnectionError extends AlraRelError {

    public FacebookConnectionError(Object errorObj) {

        setMessageId(R.string.fb_connection_error);

        if (JSONObject.class.isAssignableFrom(errorObj.getClass())) {

            JSONObject errorResponse = (JSONObject)errorObj;

            // Read failures are swallowed, leaving the type empty.
            try {
                // Set the error type if it exists
                if (errorResponse.has("name")) {
                    setErrorType(errorResponse.getString("name"));
                }
            } catch (JSONException e) { }
        }

    }
}
