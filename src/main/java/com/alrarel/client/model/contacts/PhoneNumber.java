package com.alrarel.client.model.contacts;

import com.alrarel.client.utils.Strings;

import org.json.JSONObject;

/**
 * A phone number of the member: {phone_number, mobile_brand, primary}. The brand is the operator
 * set for the number, absent until one is set.
 */
public class PhoneNumber extends Contact {
    private String number;
    private String brand;

    public PhoneNumber(JSONObject data) {
        super(data);
        this.number = data.isNull("phone_number") ? null : data.optString("phone_number");
        this.brand = data.isNull("mobile_brand") ? null : data.optString("mobile_brand");
    }

    public String getNumber() {
        return number;
    }

    public String getBrand() {
        return brand;
    }

    public boolean hasBrandData() {
        return !Strings.isBlank(brand);
    }
}
