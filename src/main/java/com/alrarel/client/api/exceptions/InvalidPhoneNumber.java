/*
 * Sets its own message resource. From a JSON object it reads the type from name and the number
 * from phone_number.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;

import org.json.JSONException;
import org.json.JSONObject;

public class InvalidPhoneNumber extends AlraRelError {
    private String phoneNumber;

    public InvalidPhoneNumber(Object errorObject) {
        setMessageId(R.string.invalid_phone_number);
        if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject error = (JSONObject) errorObject;    
            
            // A failure reading phone_number keeps the type already set and swallows the
            // exception.
            try {
                if (error.has("name")) {
                    setErrorType(error.getString("name"));
                }
                
                if (error.has("phone_number")) {
                    this.phoneNumber = error.getString("phone_number");
                }
            } catch (JSONException e) {
                //NO-OP
            }
        }
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }
}
