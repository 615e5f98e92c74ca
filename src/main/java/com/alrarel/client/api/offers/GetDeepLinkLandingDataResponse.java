/*
 * Parses a deep link landing reply into a DeepLink, built only when no error is set. parseErrors
 * sets the nested DeepLinkNotFoundError when the server error type matches. Other types keep the
 * base class's error.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.model.DeepLink;

import org.json.JSONException;
import org.json.JSONObject;

public class GetDeepLinkLandingDataResponse extends ApiResponse {
	private DeepLink deepLink;
	
	public DeepLink getDeepLink() {
		return deepLink;
	}

	public class DeepLinkNotFoundError extends AlraRelError {
		
	}
	
	@Override
	public void parseErrors(JSONObject response) {
		super.parseErrors(response);

		try {
			if (!response.isNull("error")) {
				Object responseError = response.get("error");
				AlraRelError error = new AlraRelError(responseError);
				
				if ("DeepLinkNotFoundError".equals(error.getErrorType())) {
					setError(new DeepLinkNotFoundError());
				}
			}
		}
		catch (JSONException e) {
			// Here a JSON failure becomes a plain AlraRelError, not a AlrarelJsonError as elsewhere.
			setError(new AlraRelError());
		}
	}

	@Override
	public void parseResponse(JSONObject response) {
		// This method has no JSONException handling, and DeepLink.fromJSON is given the whole
		// response rather than a nested key.
		super.parseResponse(response);
		
		if (getError() == null) {
			deepLink = DeepLink.fromJSON(response);
		}
	}
}
