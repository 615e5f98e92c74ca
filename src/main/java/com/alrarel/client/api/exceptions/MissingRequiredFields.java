/*
 * Reads only the name key of a JSON object as its type and ignores other argument types. It sets
 * no message id, so the generic client error message applies.
 */
package com.alrarel.client.api.exceptions;

import org.json.JSONException;
import org.json.JSONObject;

public class MissingRequiredFields extends AlraRelError {
    public MissingRequiredFields(Object errorObject) {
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
