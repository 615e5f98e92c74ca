/*
 * Sets its own message resource and reads only the name key of a JSON reply as the error type.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InvalidConfirmationToken extends AlraRelError {
    /**
     * Argument types other than JSONObject are ignored.
     */
    public InvalidConfirmationToken(Object errorObject) {
        setMessageId(R.string.invalid_confirmation_token);
        if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject error = (JSONObject) errorObject;

            try {
                if (error.has("name")) {
                    setErrorType(error.getString("name"));
                }
            } catch (JSONException e) {
                //NO-OP
            }
        }
    }
}
