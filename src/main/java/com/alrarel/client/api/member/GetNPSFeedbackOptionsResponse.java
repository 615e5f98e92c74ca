/*
 * Keeps the raw response_options JSON object from a reply, unparsed, for callers to read.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class GetNPSFeedbackOptionsResponse extends ApiResponse {

	/**
	 * Null on error, when response_options is absent or null, or when it is not a JSON object.
	 */
	private JSONObject feedbackOptions; 
	
	@Override
	public void parseResponse(JSONObject response) {
		super.parseResponse(response);
		
		if(getError() == null && !response.isNull("response_options")) {
			try {
				feedbackOptions = response.getJSONObject("response_options");
			} catch (JSONException e) {
				setError(new AlrarelJsonError(getClass().getSimpleName()));
			}
		}
			
	}
	
	/**
	 * Returns the stored JSONObject itself, so changes made by a caller show in later calls.
	 */
	public JSONObject getFeedbackOptions() {
		return feedbackOptions;
	}
	
}
