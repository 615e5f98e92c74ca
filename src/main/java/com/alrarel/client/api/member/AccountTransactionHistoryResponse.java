/*
 * Reads the history object of a transaction reply into totals and a raw timeline array, exposed
 * through getters. Parsing runs only when the base class found no error and history is present. A
 * missing or mistyped required field becomes an AlrarelJsonError.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountTransactionHistoryResponse extends ApiResponse {

	private int mTotalAppsTried;
	private int mTotalReferred;
	private int mTotalTopUp;
	private double mTotalEarned;
	private double mTotalBonus;
	private JSONArray mTimelineData;
	
	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			// If history is absent or null, every field keeps its default: zeros and a null
			// timeline.
			if (getError() == null && !response.isNull("history")) {
				JSONObject history = response.getJSONObject("history");
				
				// Fields are set in order, so a failure partway leaves earlier values set and
				// later ones at their defaults.
				mTotalAppsTried = history.getInt("total_apps_tried");
				mTotalReferred = history.getInt("total_referred");
				mTotalTopUp = history.getInt("total_topup_success");
				mTimelineData = history.getJSONArray("data");
				mTotalEarned = history.getDouble("total_earned");
				// total_bonus is optional; absent or JSON null reads as 0.0.
				if (!history.isNull("total_bonus")) {
					mTotalBonus = history.getDouble("total_bonus");
				} else {
					mTotalBonus = 0.0;
				}
			}
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}

	public int getTotalAppsTried() {
		return mTotalAppsTried;
	}

	public double getTotalEarned() {
		return mTotalEarned;
	}
	
	public int getTotalTopUp() {
		return mTotalTopUp;
	}

	public int getTotalReferred() {
		return mTotalReferred;
	}
	
	public double getTotalBonus() {
		return mTotalBonus;
	}
	
	public JSONArray getTimelineData() {
		return mTimelineData;
	}
}
