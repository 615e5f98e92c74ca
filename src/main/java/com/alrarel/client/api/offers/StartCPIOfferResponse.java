/*
 * Reads the offer returned after starting one and maps server error types to specific error
 * classes: geo IP mismatch, expired affiliate offer, connection error and a set of waste types.
 * The offer is read only when no error is set. A JSONException in either method sets an
 * AlrarelJsonError named after this class.
 */
package com.alrarel.client.api.offers;

import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.api.exceptions.ExpiredLiveFeedAffiliateOffer;
import com.alrarel.client.api.exceptions.IpCountryMismatchException;
import com.alrarel.client.api.exceptions.AlraRelError;
import com.alrarel.client.api.exceptions.AlrarelJsonError;
import com.alrarel.client.api.exceptions.NetworkConnectionError;
import com.alrarel.client.api.exceptions.WasteExceptions;
import com.alrarel.client.model.Offer;

import org.json.JSONException;
import org.json.JSONObject;

public class StartCPIOfferResponse extends ApiResponse {
	
	/**
	 * Null until parseResponse finds a non-null offer object with no error set, so getOffer
	 * returns null after any error or when the offer is missing.
	 */
	private Offer offer;
	
	@Override
	public void parseErrors(JSONObject response) {
		try {
			super.parseErrors(response);
			
			// Checks run in order, so a type named here before the waste check is never handled as
			// a WasteExceptions. Unlisted types become a generic AlraRelError.
			if (getError() == null && !response.isNull("error")) {
				AlraRelError error = new AlraRelError(response.get("error"));
				String errorType = error.getErrorType();
				
				if (errorType.equals("GeoIpCountryMismatchException")) {
					setError(new IpCountryMismatchException());
				}
				else if (errorType.equals("ExpiredLiveFeedAffiliateOffer")) {
					setError(new ExpiredLiveFeedAffiliateOffer());
				}
				else if (errorType.equals("ConnectionError")) {
					setError(new NetworkConnectionError());
				}
				else if (WasteExceptions.isWasteException(errorType)) {
					// The error type string is passed in, so the waste error keeps the type the
					// server sent.
					setError(new WasteExceptions(errorType));
				}
				else {
					setError(new AlraRelError());
				}
			}
		}
		catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
	
	@Override
	public void parseResponse(JSONObject response) {
		try {
			super.parseResponse(response);
			 
			if (getError() == null && !response.isNull("offer")) {
				this.offer = new Offer(response.getJSONObject("offer"));
			}
		}
		catch (JSONException e) {
			setError(new AlrarelJsonError(getClass().getSimpleName()));
		}
	}
	
	public Offer getOffer() {
		return this.offer;
	}
	
}
