/*
 * Describes one top-up transaction. TopUpSKU first reads the product fields, then this constructor
 * adds the paid amount and currency from a nested "topup_amount" object, the airtime id, status,
 * timestamp, elapsed time, and the target number, brand and method. Its amount and currencyCode
 * fields hide the superclass ones. As a result, getAmount and getCurrencyCode return the nested
 * values here, not the top-level "amount" and "currency_code" that TopUpSKU parsed.
 */
package com.alrarel.client.model;

import org.json.JSONException;
import org.json.JSONObject;

public class TopUpDetail extends TopUpSKU {
	/**
	 * UNKNOWN is assigned only when a "status" string matches no constant; a missing status leaves
	 * the field null.
	 */
	public static enum Status { UNKNOWN, SUCCESS, PENDING, RECALLED, FAILED }
	
	/**
	 * Stays 0 when the JSON has no "timestamp", as elapsedTime does without "elapsed_time".
	 */
	private long timestamp = 0;
	private String airtimeId;
	private Status status;
	private long elapsedTime;
	
	protected String topUpMethod;
	protected String mobileNumber;
	protected String mobileBrand;
	protected Float amount;
	protected String currencyCode;
	
	public TopUpDetail(JSONObject data) {
		super(data);
		// A JSONException here stops the remaining reads, leaving later fields null or 0; the
		// superclass fields are already filled.
		try {
			if (!data.isNull("topup_amount")) {
				JSONObject topupAmount = data.getJSONObject("topup_amount");
				
				// Only keys that are present are copied, so a "topup_amount" without "amount"
				// leaves getAmount null even when the SKU-level amount was set.
				if (!topupAmount.isNull("amount"))
					amount = new Float(topupAmount.getDouble("amount"));
				if (!topupAmount.isNull("currency_code"))
					currencyCode = topupAmount.getString("currency_code");
			}
			
			if (!data.isNull("airtime_id")) airtimeId = data.getString("airtime_id");
			if (!data.isNull("mobile_number")) mobileNumber = data.getString("mobile_number");
			if (!data.isNull("mobile_brand")) mobileBrand = data.getString("mobile_brand");
			if (!data.isNull("status")) {
				try {
					// valueOf needs the exact constant name, so "SUCCESS" maps to SUCCESS while
					// "success" falls back to UNKNOWN.
					status = Status.valueOf(data.getString("status"));
				} catch (IllegalArgumentException iaexc) {
					status = Status.UNKNOWN;
				}
			}
			if (!data.isNull("timestamp")) timestamp = data.getLong("timestamp");
			if (!data.isNull("elapsed_time")) elapsedTime = data.getLong("elapsed_time");
			if (!data.isNull("topup_method")) topUpMethod = data.getString("topup_method");
		} catch (JSONException jsonexc) {
		}
	}

	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}

	public long getTimestamp() {
		return timestamp;
	}

	public void setTopUpMethod(String topUpMethod) {
		this.topUpMethod = topUpMethod;
	}

	public String getTopUpMethod() {
		return topUpMethod;
	}

	public void setMobileNumber(String mobileNumber) {
		this.mobileNumber = mobileNumber;
	}

	public String getMobileNumber() {
		return mobileNumber;
	}

	public void setMobileBrand(String mobileBrand) {
		this.mobileBrand = mobileBrand;
	}

	public String getMobileBrand() {
		return mobileBrand;
	}

	public void setAmount(Float amount) {
		this.amount = amount;
	}

	public Float getAmount() {
		return amount;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	public String getCurrencyCode() {
		return currencyCode;
	}

	public void setStatus(Status status) {
		this.status = status;
	}

	public Status getStatus() {
		return status;
	}

	public void setAirtimeId(String airtimeId) {
		this.airtimeId = airtimeId;
	}

	public String getAirtimeId() {
		return airtimeId;
	}

	public void setElapsedTime(long elapsedTime) {
		this.elapsedTime = elapsedTime;
	}

	public long getElapsedTime() {
		return elapsedTime;
	}
	
}
