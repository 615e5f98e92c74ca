/*
 * Wraps the mrp_history object of a reply in a RewardHistory when the base parse found no error
 * and the key is present.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.RewardHistory;

import org.json.JSONException;
import org.json.JSONObject;

public class GetRewardsDataResponse extends ApiResponse {

	private RewardHistory history;
	
	@Override
	public void parseResponse(JSONObject response) {
                // The base parse runs outside the try; only the mrp_history read and RewardHistory
                // construction are caught as JSON errors.
                super.parseResponse(response);
		if (getError() == null && !response.isNull("mrp_history")) {
                    try {
                        history = new RewardHistory(response.getJSONObject("mrp_history"));
                    } catch (JSONException e) {
                        setError(new AlrarelJsonError(getClass().getSimpleName()));						
                    }
		}
	}

	public RewardHistory getHistory() {
		return history;
	}
}
