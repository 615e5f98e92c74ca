/*
 * Sets its own message resource. From a JSON reply it takes the error type from name and the
 * address from email.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class DuplicateConfirmedEmailAddress extends AlraRelError {
    private String emailAddress;

    /**
     * Unlike the base class, this constructor ignores a String argument. The implicit no-arg super
     * call leaves type and details at their empty defaults.
     */
    public DuplicateConfirmedEmailAddress(Object errorObject) {
        setMessageId(R.string.duplicate_confirmed_email);
        if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject error = (JSONObject)errorObject;

            try {
                if (error.has("name")) {
                    setErrorType(error.getString("name"));
                }

                if (error.has("email")) {
                    this.emailAddress = error.getString("email");
                }
            } catch (JSONException e) {
                //NO-OP
            }
        }
    }

    public String getEmailAddress() {
        return this.emailAddress;
    }
}
