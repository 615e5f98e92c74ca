/*
 * Parses one purchasable top-up product from JSON: id, type, description, amount, talk time,
 * currency and optional restrictions, each read only when present and not null. Subclasses call
 * this constructor first and then read their own keys from the same object.
 */
package com.alrarel.client.model;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpSKU {
    private static final String TAG = "TopUpSKU";

	protected String productId;
	protected String productType;
	protected String productDescription;
	protected Float amount;
	protected String talktime;
	protected String currencyCode;
	protected SKURestrictions restrictions;
	
	public TopUpSKU(JSONObject data) {
		try {
			// The JSON number is read as a double and narrowed to float, so a value such as 10.1
			// is kept only to float precision.
			if (!data.isNull("amount")) amount = new Float(data.getDouble("amount"));
			if (!data.isNull("currency_code")) currencyCode = data.getString("currency_code");
			if (!data.isNull("product_id")) productId = data.getString("product_id");
			if (!data.isNull("product_type")) productType = data.getString("product_type");
			if (!data.isNull("product_description")) productDescription = data.getString("product_description");
            // The null check keeps SKURestrictions from throwing on a null argument. A
            // "restrictions" value that is not an object throws a JSONException, which skips
            // talktime.
            if (!data.isNull("restrictions")) {
                this.restrictions = new SKURestrictions(data.getJSONObject("restrictions"));
            }
			if (!data.isNull("talktime")) talktime = data.getString("talktime");
		} catch (JSONException jsonexc) {
            // Parse errors are logged as warnings and not rethrown, so the caller still gets a
            // partly filled SKU.
            Log.w(TAG, "Could not parseTopUpSKU API response", jsonexc);
        }
	}
	
	public Float getAmount() {
		return amount;
	}
	
	public String getTalktime() {
		return talktime;
	}
	
	public String getCurrencyCode() {
		return currencyCode;
	}
	
	public String getProductId() {
		return productId;
	}
	
	public String getProductType() {
		return productType;
	}
	
	public String getProductDescription() {
		return productDescription;
	}

	public SKURestrictions getRestrictions() {
		return restrictions;
	}

}
