/*
 * Models one reward level as an amount, a currency code, an offer count and a time period, built
 * from constructor arguments, a JSON object or a compact string. The string form from flatten
 * carries only amount and offers, so currency and period must be supplied again when it is read
 * back. Two levels are equal when their level keys match, and those keys come from time period and
 * offer count alone.
 */
package com.alrarel.client.model;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardLevel {
	/**
	 * Joins amount and offers in flatten and is split on again by the string constructor; as a
	 * regex it matches itself literally.
	 */
	protected static final String flatPropSeparator = "__";
	private Float amount = 0F;
	private Integer offers = 0;
	private String currencyCode = "";
	RewardSettings.TimePeriod timePeriod;
	
	public RewardLevel() {		
	}
	
	public RewardLevel(Float amount, Integer offers, String currencyCode, RewardSettings.TimePeriod timePeriod) {
		this.amount = amount;
		this.offers = offers;
		this.currencyCode = currencyCode;
		this.timePeriod = timePeriod;
	}
	
	//Creates a reward level from a flattened property string
	public RewardLevel(String flattenedProps, String currencyCode, RewardSettings.TimePeriod timePeriod) {
		// A null or empty string leaves every field at its default, including a null time period.
		// Otherwise currency and period are always set, but amount and offers only when there are
		// exactly two parts; for "2.5__3" amount becomes 2.5 and offers 3. A part that is not a
		// number throws NumberFormatException to the caller.
		if (!Strings.isNullOrEmpty(flattenedProps)) {
			String[] splitParts = flattenedProps.split(flatPropSeparator);
			if (splitParts.length == 2) {
				this.amount = Float.parseFloat(splitParts[0]);
				this.offers = Integer.parseInt(splitParts[1]);
			}
			this.currencyCode = currencyCode;
			this.timePeriod = timePeriod;
		}
	}
	
	public RewardLevel(JSONObject jsonObject, String globalCurrencyCode, RewardSettings.TimePeriod globalTimePeriod) {
		parseJson(jsonObject);
		
		// Non-null global values replace whatever parseJson read from the level itself.
		if (globalTimePeriod != null) {
			this.timePeriod = globalTimePeriod;
		}
		if (globalCurrencyCode != null) {
			this.currencyCode = globalCurrencyCode;
		}
	}
	
	protected void parseJson(JSONObject jsonObject) {
		try {
			//Offers is available on the reward level object
			if (!jsonObject.isNull("offers_required")) {
				setOffers(jsonObject.getInt("offers_required"));
			}

			//The amount is read directly from the level if present, otherwise from its compensation object
			if (!jsonObject.isNull("amount")) {
				setAmount(new Float(jsonObject.getDouble("amount")));				
			} else if (!jsonObject.isNull("compensation")) {
				JSONObject compensationObject = jsonObject.getJSONObject("compensation");
				if (!compensationObject.isNull("amount")) {
					setAmount(new Float(compensationObject.getDouble("amount")));
				}	
				if (!compensationObject.isNull("currency_code")) {
					setCurrencyCode(compensationObject.getString("currency_code"));
				}
			}
			if (!jsonObject.isNull("time_period")) {
				String timePeriodStr = jsonObject.getString("time_period");
				if (!Strings.isNullOrEmpty(timePeriodStr)) {
					try {
						// An unrecognised name is ignored and timePeriod keeps its earlier value.
						timePeriod = RewardSettings.TimePeriod.valueOf(timePeriodStr.toUpperCase());
					} catch(IllegalArgumentException ex) {
					}
				}
			}
		} catch (JSONException jException) {
		}
	}
	
	public String getLevelKey() {
		// For WEEKLY with 5 offers this yields "reward__WEEKLY__completed__5__offers".
		return Joiner.on(flatPropSeparator).join("reward", timePeriod.toString(), "completed", getOffers().toString(), "offers");
	}

	@Override
	public boolean equals(Object object)
	{
		boolean equal = false;

		if (object instanceof RewardLevel) {
			RewardLevel otherReward = (RewardLevel) object;
			equal = getLevelKey().equals(otherReward.getLevelKey());
		}

		return equal;
	}

	public boolean isValid() {
		// Valid only when amount and offers are both non-zero and the currency code is non-empty.
		return !this.amount.equals(0F) && !this.offers.equals(0) && !Strings.isNullOrEmpty(this.currencyCode);
	}
	
	//Serializes a reward level in a condensed string of amount and offers
	public String flatten() {
		return Joiner.on(flatPropSeparator).join(amount.toString(), offers.toString());
	}
	
	/**
	 * @return the amount
	 */
	public Float getAmount() {
		return amount;
	}

	/**
	 * @param amount the amount to set
	 */
	public void setAmount(Float amount) {
		this.amount = amount;
	}

	/**
	 * @return the offers
	 */
	public Integer getOffers() {
		return offers;
	}

	/**
	 * @param offers the offers to set
	 */
	public void setOffers(Integer offers) {
		this.offers = offers;
	}

	/**
	 * @return the currencyCode
	 */
	public String getCurrencyCode() {
		return currencyCode;
	}

	/**
	 * @param currencyCode the currencyCode to set
	 */
	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}
}
