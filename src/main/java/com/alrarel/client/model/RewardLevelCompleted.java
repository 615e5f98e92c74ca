/*
 * Reads one entry of a reward history, a level already completed, from JSON. It reuses
 * RewardLevel's fields and equality but overrides parseJson to read a timestamp, take the offer
 * count from offers_completed and take amount and currency only from the compensation object.
 */
package com.alrarel.client.model;

import com.google.common.base.Strings;

import org.json.JSONException;
import org.json.JSONObject;

public class RewardLevelCompleted extends RewardLevel {
	private long timestamp = 0;
	
	public RewardLevelCompleted(JSONObject jsonObject) {
		// The implicit RewardLevel() call runs first, so any field absent from the JSON keeps its
		// default: amount 0, offers 0, empty currency, null period and timestamp 0.
		parseJson(jsonObject);
	}
	
	@Override
	protected void parseJson(JSONObject jsonObject) {
		try {
			if (!jsonObject.isNull("timestamp")) {
				setTimestamp(jsonObject.getLong("timestamp"));				
			} 
			
			if (!jsonObject.isNull("offers_completed")) {
				setOffers(jsonObject.getInt("offers_completed"));
			}

			if (!jsonObject.isNull("compensation")) {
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
						timePeriod = RewardSettings.TimePeriod.valueOf(timePeriodStr.toUpperCase());
					} catch(IllegalArgumentException ex) {
					}
				}
			}
		} catch (JSONException jException) {
		}
	}

	/**
	 * @return the timestamp
	 */
	public long getTimestamp() {
		return timestamp;
	}
	
	/**
	 * @param timestamp the timestamp to set
	 */
	public void setTimestamp(long timestamp) {
		this.timestamp = timestamp;
	}
}
