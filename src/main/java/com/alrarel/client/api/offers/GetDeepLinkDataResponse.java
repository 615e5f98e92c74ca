/*
 * Parses a deep link lookup into an optional primary offer and an optional array of alternate
 * offers. parseErrors runs the base error handling first. If the server error's type is
 * DeepLinkNotFoundError, it then sets this class's nested DeepLinkNotFoundError, so callers can
 * test for a missing link by its class. parseResponse reads the offers only when no error is set.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.model.Offer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GetDeepLinkDataResponse extends ApiResponse {
	private static final String ALTERNATE_OFFERS = "alternate_offers";
	private static final String PRIMARY_OFFER = "primary_offer";
	private Offer primaryOffer;
	private Offer [] alternateOffers;
	
	/**
	 * Returns whether the primary offer exists
	 */
	public boolean hasExactOffer() {
		return primaryOffer != null;
	}
	
	/**
	 * Returns whether there are alternate offers that could be shown
	 */
	public boolean hasAlternateOffers() {
		// False both when the array was never set and when the server sent an empty array.
		return alternateOffers != null && alternateOffers.length > 0;
	}

	public Offer getPrimaryOffer() {
		return primaryOffer;
	}
	
	public Offer[] getAlternateOffers() {
		return alternateOffers;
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
				
				// Any other error type leaves whatever error the base class set.
				if ("DeepLinkNotFoundError".equals(error.getErrorType())) {
					setError(new DeepLinkNotFoundError());
				}
			}
		}
		catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}

	@Override
	public void parseResponse(JSONObject response)  {
		try {
			super.parseResponse(response);
			
			if (getError() == null) {
				if (!response.isNull(PRIMARY_OFFER)) {
					primaryOffer = new Offer(response.getJSONObject(PRIMARY_OFFER));
				}
				
				if (!response.isNull(ALTERNATE_OFFERS)) {
					JSONArray otherOffers = response.getJSONArray(ALTERNATE_OFFERS);
					// The array is sized from the JSON array. If one element fails to parse, that
					// slot and every later one stay null.
					alternateOffers = new Offer[otherOffers.length()];
					
					for (int i = 0; i < alternateOffers.length; i++) {
						alternateOffers[i] = new Offer(otherOffers.getJSONObject(i));
					}
				}
			}
		} catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
}
