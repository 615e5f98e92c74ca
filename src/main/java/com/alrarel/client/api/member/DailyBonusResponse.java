/*
 * Turns the checkin object of a reply into a DailyBonusData when the base parse found no error;
 * otherwise the data stays null. A JSONException inside the try becomes an AlrarelJsonError.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.DailyBonusData;

import org.json.JSONException;
import org.json.JSONObject;

public class DailyBonusResponse extends ApiResponse {

    DailyBonusData dailyBonusData;
    
	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			if (getError() == null && !response.isNull("checkin")) {
				dailyBonusData = new DailyBonusData(response.getJSONObject("checkin"));
			}
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
	
    /**
     * Overrides an accessor declared on ApiResponse, so callers holding the base type can reach
     * the data.
     */
    @Override
    public DailyBonusData getDailyBonusData() {
        return dailyBonusData;
    }
}
