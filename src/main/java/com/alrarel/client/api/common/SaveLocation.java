/*
 * Reports a location as a POST to "record_location": coordinates as strings, reverse-geocoded
 * address fields when an Address is given, and an error text when it is not blank. setSessionId is
 * overridden to store the session as a plain param.
 */
package com.alrarel.client.api.common;

import android.location.Address;

import com.alrarel.client.api.ApiRequest;
import com.alrarel.client.api.ApiResponse;
import com.alrarel.client.utils.Strings;

public class SaveLocation extends ApiRequest {

	public SaveLocation(Double latitude, Double longitude, Address reverseAddress, String error) {

		this.setMethod(RequestMethod.POST);
		this.setEndpoint("record_location");

		// Latitude and longitude must be non-null, since toString is called on both.
		this.getParams().put("latitude", latitude.toString());
		this.getParams().put("longitude", longitude.toString());

		if (reverseAddress != null) {
			this.getParams().put("locality", reverseAddress.getLocality());
			this.getParams().put("sub_locality", reverseAddress.getSubLocality());
			this.getParams().put("admin_area", reverseAddress.getAdminArea());
			this.getParams().put("sub_admin_area", reverseAddress.getSubAdminArea());
			this.getParams().put("postal_code", reverseAddress.getPostalCode());
			this.getParams().put("country_iso", reverseAddress.getCountryCode());
		}

		if (!Strings.isBlank(error)) {
			this.getParams().put("error", error);
		}

	}

	@Override
	public void setSessionId(String sessionId) {
		this.getParams().put("session_id", sessionId);
	}

	@Override
	public ApiResponse getApiResponse() {
		return new SaveLocationResponse();
	}
}
