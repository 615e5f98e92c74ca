/*
 * Server error for missing phone data. The map constructor, used by the error factory, reads
 * phone_number before the factory's parseErrorData fills in the message. The no-argument form
 * leaves the number null.
 */
package com.ralvonix.apiclient.api.exceptions;

import com.ralvonix.apiclient.R;

import java.util.Map;

public class MissingPhoneData extends JanaApiError {
    String phoneNumber;

    public MissingPhoneData() {
        messageResId = R.string.missing_phone_data;
    }

    public MissingPhoneData(Map<String, Object> data) {
        String phoneNumber = null;
        if (data.containsKey("phone_number")) {
            phoneNumber = (String) data.get("phone_number");
        }
        messageResId = R.string.missing_phone_data;
        setPhoneNumber(phoneNumber);
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
