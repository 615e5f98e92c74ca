/*
 * Parses a top-up option listing: an array of SKUs, each turned into a TopUpSKU, plus the method,
 * mobile number and brand strings.
 */
package com.alrarel.client.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TopUpDenomination {
	List<TopUpSKU> skus = new ArrayList<TopUpSKU>();
	protected String topUpMethod;
	protected String mobileNumber;
	protected String mobileBrand;

	public TopUpDenomination(JSONObject data) {
		try {
			if (!data.isNull("skus")) {
				JSONArray arr = data.getJSONArray("skus");
				// Each element becomes a TopUpSKU, whose constructor catches its own field errors.
				// A non-object element makes getJSONObject throw, which keeps the SKUs added so
				// far and skips the three strings below.
				for (int i=0; i < arr.length();i++) {
					skus.add(new TopUpSKU(arr.getJSONObject(i)));
				}
			}
			if (!data.isNull("topup_method")) topUpMethod = data.getString("topup_method");
			if (!data.isNull("mobile_number")) mobileNumber = data.getString("mobile_number");
			if (!data.isNull("mobile_brand")) mobileBrand = data.getString("mobile_brand");
		} catch (JSONException jsonexc) {
		}
	}
	
	public String getTopUpMethod() {
		return topUpMethod;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public String getMobileBrand() {
		return mobileBrand;
	}
	
	/**
	 * Needs both values: number "555" and brand "B" give "555 (B)", and if either is null the
	 * result is null.
	 */
	public String getMobileNumberBrandString() {
		if (getMobileNumber() != null && getMobileBrand() != null)
			return getMobileNumber() + " (" + getMobileBrand() + ")";
		else
			return null;
	}
	
	/**
	 * Returns the internal list itself, so changes the caller makes show up here; the list is
	 * empty when "skus" was absent.
	 */
	public List<TopUpSKU> getSKUs() {
		return skus;
	}
	
}
