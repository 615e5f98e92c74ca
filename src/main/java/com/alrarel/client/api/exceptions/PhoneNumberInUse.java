/*
 * Can be built from a JSON reply (name, phone_number), from a number string, or with no data.
 */
package com.alrarel.client.api.exceptions;

import com.alrarel.client.R;
import com.alrarel.client.utils.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberInUse extends AlraRelError {
    String phoneNumber;

    /**
     * Unlike the other two constructors, this one sets no message id, so the generic client error
     * message applies.
     */
    public PhoneNumberInUse() {}

    public PhoneNumberInUse(Object errorObject) {
        setMessageId(R.string.phone_in_use);
        if (JSONObject.class.isAssignableFrom(errorObject.getClass())) {
            JSONObject error = (JSONObject) errorObject;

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

    public PhoneNumberInUse(String phoneNumber) {
        setMessageId(R.string.phone_in_use);
        // A blank number is skipped, so getPhoneNumber returns null rather than blank text.
        if (!Strings.isBlank(phoneNumber)) {
            this.phoneNumber = phoneNumber;
        }
    }

    public String getPhoneNumber() {
        return this.phoneNumber;
    }
}
