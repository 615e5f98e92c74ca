/*
 * Sets its own message resource. From a JSON object it takes the type from name and the address
 * from email.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InvalidEmailAddress extends AlraRelError {
    /**
     * Package-private with no getter in this class; null unless the JSON had an email key.
     */
    String invalidEmailAddress;

    public InvalidEmailAddress(Object errorObject) {
        setMessageId(R.string.invalid_email_address);
        if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject error = (JSONObject) errorObject;

            try {
                if (error.has("name")) {
                    setErrorType(error.getString("name"));
                }

                if (error.has("email")) {
                    this.invalidEmailAddress = error.getString("email");
                }
            } catch (JSONException e) {
                //NO-OP
            }
        }
    }
}
