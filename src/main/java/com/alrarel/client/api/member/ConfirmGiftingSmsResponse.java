/*
 * Reads the send_verified flag from a gifting SMS reply into a single boolean.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmGiftingSmsResponse extends ApiResponse {

	/**
	 * Stays false unless a reply without error has a non-null send_verified; a JSON failure resets
	 * it to false even if it was set.
	 */
	Boolean isConfirmed = false;
	
	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			if(getError() == null && !response.isNull("send_verified")) {
				isConfirmed = response.getBoolean("send_verified");
			}
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
			isConfirmed = false;
		}
	}

	public boolean getIsConfirmed() {
		return isConfirmed;
	}
}
