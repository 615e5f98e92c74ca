/*
 * Adds a second error check: if the base error parse found nothing but the reply has a non-null
 * error field, that value, of any JSON type, is wrapped in an AlraRelError. parseResponse only
 * defers to the base class.
 */
package com.alrarel.client.api.member;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportAppRecommendationChoiceResponse extends ApiResponse {
	
	@Override
	public void parseErrors(JSONObject response) {
		try {
			super.parseErrors(response);
			if (getError() == null && !response.isNull("error") ) {
				Object responseError = response.get("error");
				this.setError(new AlraRelError(responseError));	
			}
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}

	@Override
	public void parseResponse(JSONObject response) {
		super.parseResponse(response);
	}
}
