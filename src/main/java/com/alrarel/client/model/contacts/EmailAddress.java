package com.alrarel.client.model.contacts;

import org.json.JSONObject;

/**
 * An email address of the member: {email, primary}.
 */
public class EmailAddress extends Contact {
    private String address;

    public EmailAddress(JSONObject data) {
        super(data);
        this.address = data.isNull("email") ? null : data.optString("email");
    }

    public String getAddress() {
        return address;
    }
}
